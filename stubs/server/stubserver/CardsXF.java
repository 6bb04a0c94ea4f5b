// Stand-in for the app's backend, which can't be had: a small working replacement that keeps its state in memory.
package stubserver;

import java.io.ByteArrayOutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

import com.google.gson.JsonObject;

/**
 * The XF ("Innover Card") reader's side of the server (server.md §3.7 /card/xf*): the app only relays, so these
 * endpoints build every frame the reader gets and read every answer it gives. Frames, both ways:
 * {@code 53 cmd 00 00 len(2, little-endian) status data(len) xor(bytes 1..) 45}; the commands are the reader's
 * (stubs/test/stubdevice/XfReader): 10 hello, 11 authentication key, 20 reset, 30 read, 40/50 verify the PSC and
 * write, 60 change the PSC. A reader is known by its serial number (the deviceId the app keeps) once it has
 * answered the key, which is MD5(KEY serial nonce) of the nonce in its hello; then each command waits for its
 * answer at /card/xf/recv. What the card image means is {@link Cards}'s (/ic/*).
 *
 * Also the bank-security (国网, systemType 2) purchase, /api/pay/enesys/meter/meterIcRecharge: the money or gas is
 * priced across the account's price ladder and the breakdown answered with the trade, which WeChat pays: it
 * stays unpaid (31) until WeChat's payment notice, which the stand-in can't have (a test gives it).
 */
final class CardsXF {
    private static final String KEY = "innover-xf-4442";
    private static final Pattern HEX = Pattern.compile("([0-9A-Fa-f]{2})*");
    private static final Pattern PSC = Pattern.compile("[0-9A-Fa-f]{6}");
    private static final Pattern AMOUNT = Pattern.compile("\\d{1,9}(\\.\\d{1,2})?");

    /** What /card/xf10_02/recv and /card/xf/recv answer (JSON text): result "AA" = done. */
    private record Answer(String result, String content, String msg) {
    }

    /** feeInfo of the bank-security purchase, as CongZiBTCardGasInfoAct_4442_XF reads it. */
    private record FeeInfo(String totalCost, String feeTotal, String accountBalance, String ladderPrice1,
            String ladderAmount1, String ladderMoney1, String ladderPrice2, String ladderAmount2, String ladderMoney2,
            String ladderPrice3, String ladderAmount3, String ladderMoney3) {
    }

    /** A reader that said hello: its last nonce, whether it is authenticated, for whom, what answer is due. */
    private static final class Reader {
        byte[] nonce;
        boolean authenticated;
        long customerId;
        int expect;
    }

    private final Store store;
    private final Map<String, Reader> readers = new HashMap<>();

    private CardsXF(GasServer server) {
        this.store = server.store();
    }

    static void register(GasServer s) {
        CardsXF x = new CardsXF(s);
        s.route("/card/xf10_01", false, c -> hex(frame(0x10, 0, new byte[0])));
        s.route("/card/xf10_02", false, x::key);
        s.route("/card/xf10_02/recv", false, x::authenticated);
        s.route("/card/xf20", false, c -> x.command(c, 0x20, new byte[] {1}));
        s.route("/card/xf30", false, x::read);
        s.route("/card/xf40", false, c -> x.write(c, 0x40));
        s.route("/card/xf50", false, c -> x.write(c, 0x50));
        s.route("/card/xf60", false, x::newPsc);
        s.route("/card/xf/recv", false, x::answer);
        s.route("/api/pay/enesys/meter/meterIcRecharge", false, x::bankSecurityRecharge);
    }

    /** data: the reader's hello, asking to be authenticated. Body: "authentication frame%deviceId". */
    private Object key(Call c) throws ApiError {
        byte[] d = reply(c.required("data"), 0x10);
        if (d == null || d.length != 13 || d[0] != 1) {
            throw new ApiError("EE008", "读卡器应答错误");
        }
        String serial = new String(d, 1, 8, StandardCharsets.US_ASCII);
        Reader r = readers.computeIfAbsent(serial, k -> new Reader());
        r.nonce = Arrays.copyOfRange(d, 9, 13);
        r.authenticated = false;
        r.customerId = c.user().id;
        r.expect = 0x11;
        return hex(frame(0x11, 0, key(serial, r.nonce))) + "%" + serial;
    }

    /** data: the reader's answer to the key, or a hello of a reader already authenticated. */
    private Object authenticated(Call c) throws ApiError {
        String data = c.required("data");
        byte[] d = reply(data, 0x11);
        if (d == null) {
            d = reply(data, 0x10);
            if (d != null && d.length == 13 && d[0] == 0) {
                Reader r = readers.get(new String(d, 1, 8, StandardCharsets.US_ASCII));
                return r != null && r.authenticated && r.customerId == c.user().id ? done(null)
                        : failed("读卡器未认证");
            }
            return failed("读卡器应答错误");
        }
        Reader r = d.length == 9 ? readers.get(new String(d, 1, 8, StandardCharsets.US_ASCII)) : null;
        if (r == null || r.expect != 0x11 || r.customerId != c.user().id || d[0] != 0) {
            return failed("读卡器认证失败");
        }
        r.authenticated = true;
        r.expect = 0;
        return done(null);
    }

    /** Reads length bytes from address (the app reads the whole card: 0, 256). */
    private Object read(Call c) throws ApiError {
        int address = number(c, "address");
        int length = number(c, "length");
        if (length < 1 || address + length > Cards.SIZE) {
            throw ApiError.badParam("length");
        }
        return command(c, 0x30, new byte[] {1, (byte) address, (byte) (address >> 8), (byte) length,
                (byte) (length >> 8)});
    }

    /**
     * Verifies cardKey and writes data: xf40 the card's tail (its last bytes, up to the 224 after the header),
     * xf50 at address, length bytes.
     */
    private Object write(Call c, int cmd) throws ApiError {
        byte[] psc = psc(c, "cardKey");
        String data = c.required("data");
        if (!HEX.matcher(data).matches()) {
            throw ApiError.badParam("data");
        }
        byte[] bytes = HexFormat.of().parseHex(data);
        int address = cmd == 0x40 ? Cards.SIZE - bytes.length : number(c, "address");
        if (cmd == 0x50 && number(c, "length") != bytes.length) {
            throw ApiError.badParam("length");
        }
        if (bytes.length == 0 || address < Cards.DATA_START || address + bytes.length > Cards.SIZE) {
            throw ApiError.badParam("data");
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(1);
        out.writeBytes(psc);
        out.write(address);
        out.write(address >> 8);
        out.writeBytes(bytes);
        return command(c, cmd, out.toByteArray());
    }

    /** Changes the card's PSC from oldCardKey to newCardKey. */
    private Object newPsc(Call c) throws ApiError {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(1);
        out.writeBytes(psc(c, "oldCardKey"));
        out.writeBytes(psc(c, "newCardKey"));
        return command(c, 0x60, out.toByteArray());
    }

    /** A command for the caller's authenticated reader deviceId, for a 4442 card (cardType 1). */
    private Object command(Call c, int cmd, byte[] data) throws ApiError {
        if (!"1".equals(c.required("cardType").trim())) {
            throw ApiError.badParam("cardType");
        }
        reader(c).expect = cmd;
        return hex(frame(cmd, 0, data));
    }

    /** data: the reader's answer to the last command; a read answers the card's bytes as content. */
    private Object answer(Call c) throws ApiError {
        Reader r = reader(c);
        int cmd = r.expect;
        r.expect = 0;
        byte[] f = frame(c.required("data"));
        if (cmd == 0 || f == null || (f[1] & 0xff) != cmd) {
            return failed("读卡器应答错误");
        }
        byte[] d = Arrays.copyOfRange(f, 7, f.length - 2);
        return switch (f[6] & 0xff) {
            case 0x00 -> done(cmd == 0x30 ? hex(d) : null);
            case 0x10 -> failed("读卡器内无卡");
            case 0x11 -> failed(d.length == 2 && (d[0] & 0xff) == 0x63 ? "卡片密钥错误"
                    : d.length == 2 && (d[0] & 0xff) == 0x69 && d[1] == (byte) 0x83 ? "卡片已锁" : "卡片操作失败");
            case 0x80 -> failed("读卡器未认证");
            default -> failed("读卡器应答错误");
        };
    }

    /**
     * Buys gas (tradeGasAmount m³, tradeAmount "0") or money (tradeAmount yuan, tradeGasAmount "0") for the IC card
     * of a bank-security account, priced across its ladder from the cycle's purchases on. Body: JSON text
     * {tradeNo, appPayReqData (the WeChat order), feeInfo (the ladder rows, their total, due by WeChat,
     * and the balance the company holds for the account)}.
     */
    private Object bankSecurityRecharge(Call c) throws ApiError {
        GasAccount a = GasAccounts.own(c, store).account();
        Supplier s = store.supplier(a.supplierId);
        if (s.systemType == null || s.systemType != 2 || !"1".equals(s.wxpayUseState)) {
            throw new ApiError("EE008", "该燃气公司未开通此充值方式");
        }
        if (a.cardNo == null || a.cardNo.isEmpty() || a.payMode < 3 || a.payMode == 5) {
            throw new ApiError("EE008", "该户号不是IC卡用户");
        }
        if (a.meterState != 1) {
            throw new ApiError("EE008", "对不起！该户号表具已暂停无法充值！");
        }
        BigDecimal gas = amount(c, "tradeGasAmount");
        BigDecimal money = amount(c, "tradeAmount");
        if ((gas.signum() > 0) == (money.signum() > 0)) {
            throw ApiError.badParam(gas.signum() > 0 ? "tradeAmount" : "tradeGasAmount");
        }
        List<GasAccount.Step> steps = a.steps();
        BigDecimal used = new BigDecimal(a.ladderUseAmount);
        BigDecimal gasLeft = gas;
        BigDecimal moneyLeft = money;
        BigDecimal from = BigDecimal.ZERO;
        List<BigDecimal[]> rows = new ArrayList<>();
        for (GasAccount.Step step : steps) {
            BigDecimal room = step.upTo().subtract(used.max(from)).max(BigDecimal.ZERO);
            BigDecimal take;
            BigDecimal fee;
            if (gas.signum() > 0) {
                take = gasLeft.min(room);
                fee = take.multiply(step.price()).setScale(2, RoundingMode.HALF_UP);
                gasLeft = gasLeft.subtract(take);
            } else if (moneyLeft.compareTo(room.multiply(step.price())) <= 0) {
                take = moneyLeft.divide(step.price(), 2, RoundingMode.DOWN);
                fee = moneyLeft;
                moneyLeft = BigDecimal.ZERO;
            } else {
                take = room;
                fee = room.multiply(step.price()).setScale(2, RoundingMode.HALF_UP);
                moneyLeft = moneyLeft.subtract(fee);
            }
            rows.add(new BigDecimal[] {step.price(), take, fee});
            from = step.upTo();
        }
        if (steps.isEmpty() || gasLeft.signum() > 0 || moneyLeft.signum() > 0) {
            throw new ApiError("EE008", "超过本周期可购气量");
        }
        while (rows.size() < 3) {
            rows.add(new BigDecimal[] {BigDecimal.ZERO, BigDecimal.ZERO, BigDecimal.ZERO});
        }
        BigDecimal feeTotal = rows.stream().map(r -> r[2]).reduce(BigDecimal.ZERO, BigDecimal::add);
        boolean gasCard = gas.signum() > 0;
        Trade t = GasAccounts.newTrade(c.user(), a, Trade.IC_RECHARGE,
                (gasCard ? "IC卡购气(" : "IC卡充值(") + a.accountNo + ")");
        t.amount = GasAccounts.money(feeTotal);
        t.gasAmount = gasCard ? gas.stripTrailingZeros().toPlainString() : "0";
        t.price = GasAccounts.money(a.curPrice());
        JsonObject body = GasServer.GSON.toJsonTree(Payments.start(store, c.user(), t, "wxpay", a)).getAsJsonObject();
        body.add("feeInfo", GasServer.GSON.toJsonTree(new FeeInfo(t.amount, t.amount, a.balance,
                price(rows.get(0)), volume(rows.get(0)), GasAccounts.money(rows.get(0)[2]),
                price(rows.get(1)), volume(rows.get(1)), GasAccounts.money(rows.get(1)[2]),
                price(rows.get(2)), volume(rows.get(2)), GasAccounts.money(rows.get(2)[2]))));
        return body.toString();
    }

    /** The caller's authenticated reader named by deviceId. */
    private Reader reader(Call c) throws ApiError {
        Reader r = readers.get(c.required("deviceId").trim());
        if (r == null || !r.authenticated || r.customerId != c.user().id) {
            throw new ApiError("EE008", "读卡器未认证，请重新读卡");
        }
        return r;
    }

    /** The data of the reader's answer hex to cmd, done (status 00); null for anything else. */
    private static byte[] reply(String hex, int cmd) {
        byte[] f = frame(hex);
        return f == null || (f[1] & 0xff) != cmd || f[6] != 0 ? null : Arrays.copyOfRange(f, 7, f.length - 2);
    }

    /** The whole frame hex, checked (start, length, check byte, end); null when it isn't one. */
    private static byte[] frame(String hex) {
        if (hex == null || !HEX.matcher(hex).matches() || hex.length() < 18) {
            return null;
        }
        byte[] f = HexFormat.of().parseHex(hex);
        int len = (f[4] & 0xff) + ((f[5] & 0xff) << 8);
        if (f[0] != 0x53 || f.length != len + 9 || f[f.length - 1] != 0x45 || f[f.length - 2] != check(f)) {
            return null;
        }
        return f;
    }

    private static byte[] frame(int cmd, int status, byte[] data) {
        byte[] f = new byte[data.length + 9];
        f[0] = 0x53;
        f[1] = (byte) cmd;
        f[4] = (byte) data.length;
        f[5] = (byte) (data.length >> 8);
        f[6] = (byte) status;
        System.arraycopy(data, 0, f, 7, data.length);
        f[f.length - 2] = check(f);
        f[f.length - 1] = 0x45;
        return f;
    }

    private static byte check(byte[] f) {
        byte sum = 0;
        for (int i = 1; i < f.length - 2; i++) {
            sum ^= f[i];
        }
        return sum;
    }

    private static byte[] key(String serial, byte[] nonce) {
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            md5.update(KEY.getBytes(StandardCharsets.US_ASCII));
            md5.update(serial.getBytes(StandardCharsets.US_ASCII));
            md5.update(nonce);
            return Arrays.copyOf(md5.digest(), 8);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String done(String content) {
        return GasServer.GSON.toJson(new Answer("AA", content, null));
    }

    private static String failed(String msg) {
        return GasServer.GSON.toJson(new Answer("55", null, msg));
    }

    private static String hex(byte[] b) {
        return HexFormat.of().withUpperCase().formatHex(b);
    }

    private static byte[] psc(Call c, String name) throws ApiError {
        String v = c.required(name).trim();
        if (!PSC.matcher(v).matches()) {
            throw ApiError.badParam(name);
        }
        return HexFormat.of().parseHex(v.toLowerCase(Locale.ROOT));
    }

    private static int number(Call c, String name) throws ApiError {
        String v = c.required(name).trim();
        if (!v.matches("\\d{1,3}") || Integer.parseInt(v) > Cards.SIZE) {
            throw ApiError.badParam(name);
        }
        return Integer.parseInt(v);
    }

    /** A non-negative amount, at most two decimals. */
    private static BigDecimal amount(Call c, String name) throws ApiError {
        String v = c.required(name).trim();
        if (!AMOUNT.matcher(v).matches()) {
            throw ApiError.badParam(name);
        }
        return new BigDecimal(v);
    }

    private static String price(BigDecimal[] row) {
        return GasAccounts.money(row[0]);
    }

    private static String volume(BigDecimal[] row) {
        return row[1].signum() == 0 ? "0" : row[1].stripTrailingZeros().toPlainString();
    }
}
