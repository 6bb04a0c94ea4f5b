// Stand-in for the app's backend, which can't be had: a small working replacement that keeps its state in memory.
package stubserver;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HexFormat;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.regex.Pattern;

/**
 * IC cards that the phone reads and writes itself (server.md §3.6 IC payments, §3.7 /ic/*, §7 Cards): the card
 * image layout, /ic/read, /ic/write, /ic/vcc/write, the IC recharge payments (meterIcRecharge of the plain, RCB
 * and PingAn kinds; the enesys one is {@link CardsXF}'s), and the write report (updateTrade) that finishes an IC
 * recharge or a 圈存 load.
 * Trades are kept by {@link GasBook}, paid through {@link Payments#start} and {@link Payments#paid}; 圈存 lists,
 * ic/unfinish and curprice are in {@link GasAccounts}.
 *
 * <p>The card is an SLE4442 memory card of 256 bytes; its image travels as 512 hex characters. The layout is
 * this stand-in's own (the real one is the gas company's), the same in what is read and what is written:
 *
 * <pre>
 *   0..31   the card's header (ATR) area: never changed by the server, a new image keeps the card's own
 *  32..35   "GASC": a card the company issued in this layout
 *  36       layout version, 1
 *  37       charge mode: 1 money (yuan), 2 gas (m³)           → CardReadInfo.ChargeMode
 *  38       key generation g: the card's PSC is {@link #psc}(cardNo, g); 0 = the factory PSC FF FF FF
 *  39       price type: 1 one price, 2 ladder prices          → CardReadInfo.PriceType
 *  40..45   supplierId, 6 ASCII characters
 *  46..61   accountNo, ASCII, padded with 00
 *  62..77   card number, ASCII, padded with 00             → CardReadInfo.CardNo
 *  78..81   value on the card in hundredths (fen, or 0.01 m³), unsigned big-endian → CardReadInfo.CardVal
 *  82..83   buy count, loads written so far, unsigned big-endian → CardReadInfo.BuyCount
 *  84       check byte: the low 8 bits of the sum of bytes 32..83
 *  85..255  unused, kept as they are
 * </pre>
 *
 * A write (what /ic/write and /ic/vcc/write answer) puts the new value, buy count + 1 and key generation + 1
 * into the image: the app checks VerifyPw (the PSC of generation g), writes bytes 32..255 (Offset "20" hex,
 * WrLength "224") and then changes the PSC to NewPw (generation g + 1); if that change fails it writes the old
 * bytes back. So the PSC always follows from what is on the card, and the server keeps no PSC of its own.
 * The format functions ({@link #decode}, {@link #encode}, {@link #psc}, {@link #readInfo}, {@link #writeImage},
 * {@link #owner}) are package-visible for the other readers' endpoints (BH, XF, HY), which read and write the
 * same cards.
 *
 * <p>Trade states (server.md §2.6): an IC recharge is 31 until paid, 32 paid and not written, 34 written, 35
 * written failed (still paid and not on the card: ic/unfinish offers it again); a 圈存 trade is 51 while it
 * waits (locked by prepay/update while it is written) and 52 once written; a failed 圈存 write leaves it
 * waiting (51, unlocked), so the prepaid money is not lost.
 */
final class Cards {
    /** Bytes of a card, and where the server's part starts (the app writes from here). */
    static final int SIZE = 256;
    static final int DATA_START = 32;
    /** What the app is told to write: Offset (hex) and WrLength (decimal). */
    static final String OFFSET = "20";
    static final String WRITE_LENGTH = "224";
    /** The PSC of a card before its first write: the SLE4442's factory PSC. */
    static final String FACTORY_PSC = "FFFFFF";

    private static final byte[] MAGIC = "GASC".getBytes(StandardCharsets.US_ASCII);
    private static final int VERSION = 1;
    private static final int AT_MODE = 37;
    private static final int AT_KEY_GEN = 38;
    private static final int AT_PRICE_TYPE = 39;
    private static final int AT_SUPPLIER = 40;
    private static final int SUPPLIER_LEN = 6;
    private static final int AT_ACCOUNT = 46;
    private static final int AT_CARD_NO = 62;
    private static final int NUMBER_LEN = 16;
    private static final int AT_VALUE = 78;
    private static final int AT_BUY_COUNT = 82;
    private static final int AT_CHECK = 84;
    private static final BigDecimal HUNDRED = new BigDecimal(100);
    private static final BigDecimal MAX_VALUE = new BigDecimal("42949672.95");
    private static final BigDecimal MAX_AMOUNT = new BigDecimal("50000");
    private static final BigDecimal CENT = new BigDecimal("0.01");
    private static final Pattern DECIMAL = Pattern.compile("\\d{1,9}(\\.\\d{1,9})?");
    private static final Pattern WHOLE = Pattern.compile("\\d{1,9}(\\.0*)?");
    private static final Pattern HEX = Pattern.compile("[0-9A-Fa-f]{" + (SIZE * 2) + "}");
    /** The SLE4442 answer to reset, for the header of a newly issued card. */
    private static final byte[] ATR = {(byte) 0xA2, 0x13, 0x10, (byte) 0x91};

    /** CardReadInfo.RetCode: read, a failed read, a card the company did not issue to that account, a bad card. */
    static final String READ_OK = "1111";
    static final String READ_FAILED = "2222";
    static final String WRONG_CARD = "3333";
    static final String CARD_CHECK_FAILED = "5555";

    /** Charge modes on the card and in CardReadInfo. */
    static final int MONEY = 1;
    static final int GAS = 2;

    /** What a card holds in the server's part of its memory. value is yuan or m³, two decimals. */
    record CardData(String supplierId, String accountNo, String cardNo, int chargeMode, int priceType, int keyGen,
            BigDecimal value, int buyCount) {
    }

    /** The app's CardReadInfo, sent as JSON text. */
    record CardReadInfo(String CardNo, String AccountNo, String PriceType, String ChargeMode, String BuyCount,
            String CardVal, String MeterState, String RetCode) {
    }

    /** The app's CardWriteInfo and its RetVal (bean CardInfo), sent as JSON text; RetCode "0" = write this. */
    record CardWriteInfo(String RetCode, CardInfo RetVal) {
    }

    record CardInfo(String CardInfo, String VerifyPw, String NewPw, String Offset, String WrLength,
            String PwLength) {
    }

    private final Store store;
    private final GasBook book;

    private Cards(GasServer server) {
        this.store = server.store();
        this.book = store.gas();
    }

    static void register(GasServer s) {
        Cards k = new Cards(s);
        s.route("/ic/read", false, k::read);
        s.route("/ic/write", false, k::write);
        s.route("/ic/vcc/write", false, k::vccWrite);
        s.route("/api/pay/meter/meterIcRecharge", false, c -> k.recharge(c, null));
        s.route("/api/rcbank/meterIcRecharge", false, c -> k.recharge(c, "zhiepay008"));
        s.route("/api/pingan/meter/meterIcRecharge", false, c -> k.recharge(c, "pingan"));
        s.route("/api/pay/trade/updateTrade", false, k::updateTrade);
    }

    // ---- the card format (package-visible for the other readers' endpoints) ----

    /** What the image holds, or null when it is not a card in this layout (blank, foreign, or a bad check byte). */
    static CardData decode(byte[] image) {
        if (image == null || image.length != SIZE
                || !Arrays.equals(Arrays.copyOfRange(image, DATA_START, DATA_START + MAGIC.length), MAGIC)
                || (image[DATA_START + MAGIC.length] & 0xFF) != VERSION || check(image) != (image[AT_CHECK] & 0xFF)) {
            return null;
        }
        int mode = image[AT_MODE] & 0xFF;
        if (mode != MONEY && mode != GAS) {
            return null;
        }
        long hundredths = ((long) (image[AT_VALUE] & 0xFF) << 24) | ((image[AT_VALUE + 1] & 0xFF) << 16)
                | ((image[AT_VALUE + 2] & 0xFF) << 8) | (image[AT_VALUE + 3] & 0xFF);
        int count = ((image[AT_BUY_COUNT] & 0xFF) << 8) | (image[AT_BUY_COUNT + 1] & 0xFF);
        return new CardData(text(image, AT_SUPPLIER, SUPPLIER_LEN), text(image, AT_ACCOUNT, NUMBER_LEN),
                text(image, AT_CARD_NO, NUMBER_LEN), mode, image[AT_PRICE_TYPE] & 0xFF, image[AT_KEY_GEN] & 0xFF,
                BigDecimal.valueOf(hundredths, 2), count);
    }

    /**
     * base (a card's 256 bytes) with the server's part (bytes 32..84) holding d; the header and the unused
     * bytes stay as in base. The value is rounded to hundredths; the key generation and buy count wrap.
     */
    static byte[] encode(byte[] base, CardData d) {
        byte[] image = Arrays.copyOf(base, SIZE);
        System.arraycopy(MAGIC, 0, image, DATA_START, MAGIC.length);
        image[DATA_START + MAGIC.length] = VERSION;
        image[AT_MODE] = (byte) d.chargeMode();
        image[AT_KEY_GEN] = (byte) d.keyGen();
        image[AT_PRICE_TYPE] = (byte) d.priceType();
        put(image, AT_SUPPLIER, SUPPLIER_LEN, d.supplierId());
        put(image, AT_ACCOUNT, NUMBER_LEN, d.accountNo());
        put(image, AT_CARD_NO, NUMBER_LEN, d.cardNo());
        long hundredths = d.value().multiply(HUNDRED).setScale(0, RoundingMode.HALF_UP).longValueExact();
        for (int i = 0; i < 4; i++) {
            image[AT_VALUE + i] = (byte) (hundredths >>> (24 - 8 * i));
        }
        image[AT_BUY_COUNT] = (byte) (d.buyCount() >>> 8);
        image[AT_BUY_COUNT + 1] = (byte) d.buyCount();
        image[AT_CHECK] = (byte) check(image);
        return image;
    }

    /** The PSC (6 hex digits) of the card with this number after keyGen writes: FFFFFF first, then derived. */
    static String psc(String cardNo, int keyGen) {
        int gen = keyGen & 0xFF;
        return gen == 0 ? FACTORY_PSC
                : Tokens.md5("stubserver-psc:" + cardNo + ":" + gen).substring(0, 6).toUpperCase(Locale.ROOT);
    }

    /** The card number the company gives the account's card: its cardNo, else supplierId + accountNo. */
    static String cardNo(GasAccount a) {
        return a.cardNo == null || a.cardNo.isEmpty() ? a.supplierId + a.accountNo : a.cardNo;
    }

    /** The charge mode of the account's card: gas for gas-volume meters (payMode 4, 7), else money. */
    static int chargeMode(GasAccount a) {
        return a.payMode == 4 || a.payMode == 7 ? GAS : MONEY;
    }

    /** The account the card was issued for (the same company, account and card number), or null. */
    static GasAccount owner(Store store, CardData d) {
        GasAccount a = store.gas().account(d.supplierId(), d.accountNo());
        return a != null && cardNo(a).equals(d.cardNo()) ? a : null;
    }

    /** The 256 bytes of a 512-hex-character image, or null when it is not one. */
    static byte[] bytes(String hex) {
        return hex == null || !HEX.matcher(hex.trim()).matches() ? null : HexFormat.of().parseHex(hex.trim());
    }

    static String hex(byte[] image) {
        return HexFormat.of().withUpperCase().formatHex(image);
    }

    /**
     * What /ic/read answers for an image read from a card that the app shows for company supplierId: 2222 when
     * it is not a card image, 5555 when it is not a card in this layout, 3333 when it is not a card the company
     * issued (another company's, or an account or card number it does not have), else 1111 with the card's
     * data. A card of another account of the company reads fine: the app itself refuses it ("非此账户的用户卡").
     */
    static CardReadInfo readInfo(Store store, String supplierId, byte[] image) {
        if (image == null) {
            return refusal(READ_FAILED);
        }
        CardData d = decode(image);
        if (d == null) {
            return refusal(CARD_CHECK_FAILED);
        }
        if (!d.supplierId().equals(supplierId) || owner(store, d) == null) {
            return refusal(WRONG_CARD);
        }
        return new CardReadInfo(reportedCardNo(store, d), d.accountNo(), String.valueOf(d.priceType()),
                String.valueOf(d.chargeMode()), String.valueOf(d.buyCount()), plain(d.value()), "1", READ_OK);
    }

    /**
     * The card number as the company's system reports it (CardReadInfo.CardNo, the cardNo of /ic/vcc/write): a
     * bank-security (systemType 2) gas card's lacks the "00" after its 3-digit area code, which the gas screens
     * put back to compare it with the account's.
     */
    static String reportedCardNo(Store store, CardData d) {
        Supplier s = store.supplier(d.supplierId());
        String no = d.cardNo();
        boolean bankSecurity = s != null && s.systemType != null && s.systemType == 2;
        return bankSecurity && d.chargeMode() == GAS && no.startsWith("00", 3) ? no.substring(0, 3) + no.substring(5)
                : no;
    }

    /** The image after a write of value onto the card base: one load more, the next key generation. */
    static CardData written(CardData d, BigDecimal value) {
        return new CardData(d.supplierId(), d.accountNo(), d.cardNo(), d.chargeMode(), d.priceType(),
                (d.keyGen() + 1) & 0xFF, value.setScale(2, RoundingMode.HALF_UP), (d.buyCount() + 1) & 0xFFFF);
    }

    /** What the app writes: the new image of base holding value, with the PSC pair that goes with it. */
    static CardWriteInfo writeImage(byte[] base, CardData d, BigDecimal value) {
        CardData next = written(d, value);
        return new CardWriteInfo("0", new CardInfo(hex(encode(base, next)), psc(d.cardNo(), d.keyGen()),
                psc(d.cardNo(), next.keyGen()), OFFSET, WRITE_LENGTH, "3"));
    }

    /**
     * A newly issued card for the account with this number (the first such account): bytes 0..31 an SLE4442
     * header, its card number, charge mode and buy count, holding value (yuan or m³), key generation 0 (the
     * factory PSC), unused bytes 00. Null when there is no such account.
     */
    static byte[] issue(Store store, String accountNo, String value) {
        GasAccount a = store.gas().accounts().stream().filter(x -> x.accountNo.equals(accountNo)).findFirst()
                .orElse(null);
        if (a == null) {
            return null;
        }
        byte[] base = new byte[SIZE];
        Arrays.fill(base, 0, DATA_START, (byte) 0xFF);
        System.arraycopy(ATR, 0, base, 0, ATR.length);
        int priceType = a.steps().size() > 1 ? 2 : 1;
        return encode(base, new CardData(a.supplierId, a.accountNo, cardNo(a), chargeMode(a), priceType, 0,
                new BigDecimal(value).setScale(2, RoundingMode.HALF_UP), a.cardBuyCount));
    }

    /**
     * What a payment provider's notice does (WeChat or Alipay telling the company it took the money): the unpaid
     * trade is paid and applied, as a wallet payment is at once. False when there is no such unpaid trade.
     */
    static boolean providerPaid(Store store, String tradeNo) {
        Trade t = store.gas().trade(tradeNo);
        if (t == null || t.paid() || !Set.of("wxpay", "alipay").contains(t.payway)) {
            return false;
        }
        GasAccount a = t.supplierId == null ? null : store.gas().account(t.supplierId, t.accountNo);
        Payments.paid(store, t, store.customer(t.customerId), a);
        return true;
    }

    // ---- endpoints ----

    /** Body: JSON text CardReadInfo for cardInfo (the 512-hex dump) as company supplierId sees it. */
    private Object read(Call c) throws ApiError {
        return GasServer.GSON.toJson(readInfo(store, c.required("supplierId").trim(), bytes(c.param("cardInfo"))));
    }

    /**
     * Body: JSON text CardWriteInfo, the account's card (cardInfo) holding val, the new total: what is on it
     * plus what was paid for it and not yet written ({@link #writable}).
     */
    private Object write(Call c) throws ApiError {
        GasAccount a = GasAccounts.own(c, store).account();
        byte[] image = bytes(c.param("cardInfo"));
        CardData d = image == null ? null : decode(image);
        if (d == null || owner(store, d) != a) {
            throw new ApiError("EE008", "非此账户的用户卡");
        }
        BigDecimal val = value(c);
        writable(book, a, d, val);
        return GasServer.GSON.toJson(writeImage(image, d, val));
    }

    /**
     * The write for bank-security (systemType 2) and VCC cards, which the app names by card number (cardNo,
     * chargeMode, rechargeCount, contentJSON) instead of account: the same image and checks as /ic/write.
     */
    private Object vccWrite(Call c) throws ApiError {
        String supplierId = c.required("supplierId").trim();
        byte[] image = bytes(c.param("cardInfo"));
        CardData d = image == null ? null : decode(image);
        GasAccount a = d == null || !d.supplierId().equals(supplierId) ? null : owner(store, d);
        if (a == null || !reportedCardNo(store, d).equals(c.required("cardNo").trim())
                || book.binding(c.user().id, a) == null) {
            throw new ApiError("EE008", "非此账户的用户卡");
        }
        String mode = GasAccounts.given(c, "chargeMode");
        if (mode != null && !mode.equals(String.valueOf(d.chargeMode()))) {
            throw ApiError.badParam("chargeMode");
        }
        BigDecimal val = value(c);
        writable(book, a, d, val);
        return GasServer.GSON.toJson(writeImage(image, d, val));
    }

    /**
     * Money or gas for the account's IC card (payMode 3, 6 money; 4, 7 gas), to be written after payment:
     * payway (wxpay, alipay, yue, or what the company's bank takes: ccb, zhiepay008 through /api/rcbank,
     * pingan through /api/pingan), and amount (money) or gasamount (whole m³, at most what the price step
     * allows), price (the current one) and amount (their product). yue pays at once; the others stay unpaid
     * (31) until the provider's notice. Body: as {@link Payments#start} answers the payway.
     */
    private Object recharge(Call c, String only) throws ApiError {
        GasAccount a = icAccount(c);
        String payway = c.required("payway").trim();
        if (only != null ? !only.equals(payway) : Set.of("zhiepay008", "pingan").contains(payway)) {
            throw ApiError.badParam("payway");
        }
        if (!accepts(store.supplier(a.supplierId), payway)) {
            throw new ApiError("EE008", "该燃气公司不支持此支付方式");
        }
        Trade t;
        if (chargeMode(a) == MONEY) {
            t = GasAccounts.newTrade(c.user(), a, Trade.IC_RECHARGE, "IC卡充值(" + a.accountNo + ")");
            t.amount = GasAccounts.money(amount(c, "amount"));
        } else {
            BigDecimal gas = gas(c, "gasamount", a);
            BigDecimal price = positive(c, "price");
            if (price.compareTo(a.curPrice()) != 0) {
                throw new ApiError("EE008", "气价已调整，请重新查询当前气价");
            }
            BigDecimal due = gas.multiply(price).setScale(2, RoundingMode.HALF_UP);
            if (positive(c, "amount").subtract(due).abs().compareTo(CENT) > 0) {
                throw ApiError.badParam("amount");
            }
            t = GasAccounts.newTrade(c.user(), a, Trade.IC_RECHARGE, "IC卡购气(" + a.accountNo + ")");
            t.amount = GasAccounts.money(due);
            t.gasAmount = gas.toPlainString();
            t.price = GasAccounts.money(price);
        }
        return Payments.start(store, c.user(), t, payway, a);
    }

    /**
     * The card write's outcome for the account's trades tradeNo (comma list): tradeType 1 IC recharges (paid),
     * 2 圈存 trades (waiting). writeFlag 1 = on the card: written (34, 52) and the card's buy count goes up;
     * 2 = failed: an IC recharge is 35 (still to be written, ic/unfinish shows it), a 圈存 trade waits again.
     */
    private Object updateTrade(Call c) throws ApiError {
        GasAccount a = GasAccounts.own(c, store).account();
        String type = c.required("tradeType").trim();
        String flag = c.required("writeFlag").trim();
        if (!type.equals("1") && !type.equals("2")) {
            throw ApiError.badParam("tradeType");
        }
        if (!flag.equals("1") && !flag.equals("2")) {
            throw ApiError.badParam("writeFlag");
        }
        List<Trade> trades = new ArrayList<>();
        for (String no : c.required("tradeNo").split(",")) {
            Trade t = book.trade(no.trim());
            boolean mine = t != null && a.supplierId.equals(t.supplierId) && a.accountNo.equals(t.accountNo);
            if (!mine || (type.equals("1") ? !Trade.IC_RECHARGE.equals(t.tradeType) || t.customerId != c.user().id
                    : !Trade.PREPAY.equals(t.tradeType))) {
                throw new ApiError("EE008", "交易不存在");
            }
            if (type.equals("1") ? !Set.of(32, 34, 35).contains(t.state) : !Set.of(51, 52).contains(t.state)) {
                throw new ApiError("EE008", "订单未支付或已处理");
            }
            trades.add(t);
        }
        boolean loaded = false;
        for (Trade t : trades) {
            int done = type.equals("1") ? 34 : 52;
            if (flag.equals("1")) {
                loaded |= t.state != done;
                t.state = done;
            } else if (t.state != done) {
                t.state = type.equals("1") ? 35 : 51;
            }
            t.writing = false;
        }
        if (loaded) {
            a.cardBuyCount++;
        }
        return null;
    }

    // ---- helpers ----

    /**
     * val, the card's new total, must be what is on it plus what was paid for it and not yet written: one
     * paid unwritten IC recharge (32, 35), or all of them (补写), or the 圈存 trades locked by prepay/update, or
     * the VCC transfer reserved (m³ for a gas card, yuan for a money card). EE008 otherwise.
     */
    static void writable(GasBook book, GasAccount a, CardData d, BigDecimal val) throws ApiError {
        BigDecimal more = val.subtract(d.value());
        List<BigDecimal> allowed = new ArrayList<>();
        BigDecimal unwritten = BigDecimal.ZERO;
        BigDecimal locked = BigDecimal.ZERO;
        for (Trade t : book.trades(a)) {
            BigDecimal q = new BigDecimal(d.chargeMode() == GAS ? t.gasAmount : t.amount);
            if (Trade.IC_RECHARGE.equals(t.tradeType) && (t.state == 32 || t.state == 35)) {
                allowed.add(q);
                unwritten = unwritten.add(q);
            } else if (Trade.PREPAY.equals(t.tradeType) && t.state == 51 && t.writing) {
                locked = locked.add(q);
            } else if (Trade.VCC_TRANSFER.equals(t.tradeType) && t.tradeNo.equals(a.vccReservedTradeNo)) {
                allowed.add(q);
            }
        }
        allowed.add(unwritten);
        allowed.add(locked);
        boolean ok = more.signum() > 0 && allowed.stream().anyMatch(q -> q.subtract(more).abs().compareTo(CENT) < 0);
        if (!ok) {
            throw new ApiError("EE008", "写卡数值与已支付的订单不符");
        }
    }

    /** The caller's account whose IC card the phone recharges: an IC payMode, a phone card, a working meter. */
    private GasAccount icAccount(Call c) throws ApiError {
        GasAccount a = GasAccounts.own(c, store).account();
        if (!Set.of(3, 4, 6, 7).contains(a.payMode)) {
            throw new ApiError("EE008", "该户号不支持此充值方式");
        }
        if (!a.cardType.startsWith("02") && !a.cardType.startsWith("03")) {
            throw new ApiError("EE008", "对不起！您是普通卡用户,无法使用手机充值！");
        }
        if (a.meterState != 1) {
            throw new ApiError("EE008", "对不起！该户号表具已暂停无法充值！");
        }
        return a;
    }

    /** Whether the company takes this payway: the wallet always, WeChat and Alipay when on, its bank's. */
    private static boolean accepts(Supplier s, String payway) {
        String bank = s.bankpayUseState == null ? "" : s.bankpayUseState.toUpperCase(Locale.ROOT);
        return switch (payway) {
            case "yue" -> true;
            case "wxpay" -> "1".equals(s.wxpayUseState);
            case "alipay" -> "1".equals(s.alipayUseState);
            case "ccb" -> bank.startsWith("CCB");
            case "zhiepay008" -> bank.startsWith("RCB");
            case "pingan" -> bank.equals("PINGAN");
            default -> false;
        };
    }

    /** val: the card's new total, a non-negative decimal the card can hold. */
    private static BigDecimal value(Call c) throws ApiError {
        String v = c.required("val").trim();
        if (!DECIMAL.matcher(v).matches() || new BigDecimal(v).compareTo(MAX_VALUE) > 0) {
            throw ApiError.badParam("val");
        }
        return new BigDecimal(v).setScale(2, RoundingMode.HALF_UP);
    }

    /** A positive amount of money, at most two decimals (a trailing float digit is not sent by the app). */
    private static BigDecimal amount(Call c, String name) throws ApiError {
        BigDecimal v = positive(c, name);
        if (v.stripTrailingZeros().scale() > 2 || v.compareTo(MAX_AMOUNT) > 0) {
            throw ApiError.badParam(name);
        }
        return v;
    }

    /** Whole m³, positive; with an account, at most what its price step still allows. */
    private static BigDecimal gas(Call c, String name, GasAccount a) throws ApiError {
        String v = c.required(name).trim();
        if (!WHOLE.matcher(v).matches() || new BigDecimal(v).signum() <= 0) {
            throw ApiError.badParam(name);
        }
        BigDecimal gas = new BigDecimal(v).setScale(0, RoundingMode.UNNECESSARY);
        if (a != null && gas.compareTo(a.allowedAmount()) > 0) {
            throw new ApiError("EE008", "超过当前阶梯可购气量" + a.allowedAmount().toPlainString() + "方");
        }
        return gas;
    }

    private static BigDecimal positive(Call c, String name) throws ApiError {
        String v = c.required(name).trim();
        if (!DECIMAL.matcher(v).matches() || new BigDecimal(v).signum() <= 0) {
            throw ApiError.badParam(name);
        }
        return new BigDecimal(v);
    }

    private static CardReadInfo refusal(String code) {
        return new CardReadInfo(null, null, null, null, null, null, null, code);
    }

    /** "0" for nothing (what the app takes for an empty card), else the plain decimal: "35.5", "100". */
    private static String plain(BigDecimal v) {
        return v.signum() == 0 ? "0" : v.stripTrailingZeros().toPlainString();
    }

    private static int check(byte[] image) {
        int sum = 0;
        for (int i = DATA_START; i < AT_CHECK; i++) {
            sum += image[i] & 0xFF;
        }
        return sum & 0xFF;
    }

    private static String text(byte[] image, int at, int len) {
        int end = at;
        while (end < at + len && image[end] != 0) {
            end++;
        }
        return new String(image, at, end - at, StandardCharsets.US_ASCII);
    }

    private static void put(byte[] image, int at, int len, String s) {
        byte[] b = s.getBytes(StandardCharsets.US_ASCII);
        if (b.length > len) {
            throw new IllegalArgumentException("too long for the card: " + s);
        }
        Arrays.fill(image, at, at + len, (byte) 0);
        System.arraycopy(b, 0, image, at, b.length);
    }
}
