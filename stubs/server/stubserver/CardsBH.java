// Stand-in for the app's backend, which can't be had: a small working replacement that keeps its state in memory.
package stubserver;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.HexFormat;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * The BH card reader's sessions (third_party.md §14 BH; the reader is stubdevice.BhReader): the app only relays,
 * so every command the reader runs is composed here and every answer it gives comes back here. The command and
 * answer formats are the reader's (BhReader's top comment): a command is [tag][length, 2 bytes][payload], an
 * answer [tag][n][data] with its padding stripped, both as upper-case hex. A reader becomes a session when it
 * answers the hello (deviceId = its serial); the session keeps what the card showed and the PSC change under way.
 *
 * 4442 cards: ud70 → ud02 → ud04 → ud06 → ud71 → cardData (the 256-byte image, as /ic/read takes it); writing,
 * ud12_1 (the image {@link Cards} builds for the new value, under the card's PSC) → recvUD11 (the value read back)
 * → ud24 / ud25 when the PSC changes. 102 cards (and the CIS "gold" card): ud70 → ud02 → ud04 → ud32 (the
 * security code) → ud71 → ud34 block 03 → ud35 (the image); writing, ud34 block 01 (zone 1's erase key) → ud36 →
 * recvUD35. CIS companies: ud06_cis / ud12_cis (4442) and ud32_cis / ud36_cis (102), whose answers carry the
 * image to write and the CIS account after "%". VCC companies: ud06_vcc / ud12_vcc (4442), the 提气 written
 * under the card's PSC, which stays. ud7e resets the reader.
 *
 * The 102 card holds in its application zone 1 (bytes 22-85) the same 64 bytes a 4442 card holds at 32-95, the
 * record {@link Cards} reads and writes; the cardInfo of a 102 card is that record as a 4442 image holds it (FF
 * elsewhere), so /ic/read takes either card's.
 */
final class CardsBH {
    private static final HexFormat HEX = HexFormat.of().withUpperCase();
    private static final SecureRandom RANDOM = new SecureRandom();
    private static final int SW_OK = 0x9000;
    /** What the app's readers take as success from ud71 / ud25. */
    private static final String DONE = "0000";
    /** The 102 chip's transport security code and zone 1 erase key, which the gas companies keep. */
    private static final byte[] SC_102 = {(byte) 0xF0, (byte) 0xF0};
    private static final byte[] EZ1_102 = {-1, -1, -1, -1, -1, -1};
    private static final int SIZE_4442 = 256;
    private static final int SIZE_102 = 196;
    private static final int ZONE1_102 = 22;
    /** Where a 4442 card's record starts and how long the 102's zone 1 is. */
    private static final int RECORD = 32;
    private static final int ZONE1_SIZE = 64;

    /** A reader that said hello, by its serial. */
    private static final class Session {
        final String index;
        boolean authenticated;
        /** The card as last read: a 4442's 256 bytes or a 102's 196. */
        byte[] image;
        byte[] atr;
        /** The PSC the card is to get after the last ud12 (a change under way). */
        String newPw;

        Session(String index) {
            this.index = index;
        }
    }

    private final Store store;
    private final Map<String, Session> sessions = new HashMap<>();
    private final Set<String> nonces = new HashSet<>();
    private int nextIndex = 1;

    private CardsBH(GasServer server) {
        this.store = server.store();
    }

    static void register(GasServer s) {
        CardsBH b = new CardsBH(s);
        s.route("/card/ud70", false, c -> b.hello());
        s.route("/card/ud02", false, b::authenticate);
        s.route("/card/ud04", false, b::powerOn);
        s.route("/card/ud06", false, b::open);
        s.route("/card/ud71", false, b::opened);
        s.route("/card/cardData", false, b::cardData);
        s.route("/card/ud12_1", false, b::write);
        s.route("/card/recvUD11", false, b::written);
        s.route("/card/ud24", false, b::changePsc);
        s.route("/card/ud25", false, b::pscChanged);
        s.route("/card/ud7e", false, c -> frame(0x7E));
        s.route("/card/ud32", false, b::presentCode);
        s.route("/card/ud34", false, b::zone);
        s.route("/card/ud35", false, b::image102);
        s.route("/card/ud36", false, b::write102);
        s.route("/card/recvUD35", false, b::written102);
        s.route("/card/ud06_cis", false, b::openCis);
        s.route("/card/ud12_cis", false, b::writeCis);
        s.route("/card/ud32_cis", false, b::presentCode);
        s.route("/card/ud36_cis", false, b::write102Cis);
        s.route("/card/ud06_vcc", false, b::openVcc);
        s.route("/card/ud12_vcc", false, b::writeVcc);
    }

    // ---- the session ----

    /** Body: the hello command, with a fresh nonce the reader must give back. */
    private Object hello() {
        byte[] nonce = new byte[8];
        RANDOM.nextBytes(nonce);
        nonces.add(HEX.formatHex(nonce));
        return frame(0x70, nonce);
    }

    /** ud01, the reader's answer to the hello. Body: [index, deviceId, the authenticate command]. */
    private Object authenticate(Call c) throws ApiError {
        byte[] a = answer(c, "ud01", 0x01, 24);
        if (!nonces.remove(HEX.formatHex(a, 8, 16))) {
            throw new ApiError("EE008", "读卡器握手失败");
        }
        String deviceId = HEX.formatHex(a, 0, 8);
        byte[] challenge = Arrays.copyOfRange(a, 16, 24);
        Session s = new Session(String.valueOf(nextIndex++));
        sessions.put(deviceId, s);
        return List.of(s.index, deviceId, frame(0x02, challenge));
    }

    /** ud03 (the reader took the authentication), deviceId, index. Body: the power-on command. */
    private Object powerOn(Call c) throws ApiError {
        Session s = session(c);
        if (!s.index.equals(c.param("index"))) {
            throw ApiError.badParam("index");
        }
        status(answer(c, "ud03", 0x03, 2), 0);
        s.authenticated = true;
        return frame(0x04);
    }

    /** ud05 (a 4442 card's ATR and memory), deviceId, supplierId, accountNo. Body: the open-session command. */
    private Object open(Call c) throws ApiError {
        Session s = authenticated(c);
        GasAccounts.own(c, store);
        read4442(s, c.required("ud05"));
        return frame(0x06, s.atr);
    }

    /** ud71, the reader's answer to 06 or 32. Body: its status, "0000" when done. */
    private Object opened(Call c) throws ApiError {
        byte[] a = answer(c, "ud71", 0x71, 6);
        if (a[0] != 0 || a[1] != 0 || a[2] != 0 || a[3] != 1) {
            throw ApiError.badParam("ud71");
        }
        return HEX.formatHex(a, 4, 6);
    }

    /** ud05, deviceId. Body: the card's 256 bytes in hex, the cardInfo of /ic/read. */
    private Object cardData(Call c) throws ApiError {
        Session s = authenticated(c);
        read4442(s, c.required("ud05"));
        return HEX.formatHex(s.image);
    }

    // ---- writing a 4442 ----

    /**
     * deviceId, supplierId, accountNo, val (the card's new value), cardInfo (the card as read). Body: JSON text
     * {ud12, verifyPw, newPw}: the write command, the PSC it verifies and the PSC the card is to get.
     */
    private Object write(Call c) throws ApiError {
        Session s = authenticated(c);
        GasAccount a = GasAccounts.own(c, store).account();
        byte[] image = image(c);
        Cards.CardData d = ownCard(image, a);
        BigDecimal val = decimal(c, "val");
        Cards.writable(store.gas(), a, d, val);
        Cards.CardInfo w = Cards.writeImage(image, d, val).RetVal();
        return GasServer.GSON.toJson(ud12(s, Cards.bytes(w.CardInfo()), w.VerifyPw(), w.NewPw()));
    }

    private record Ud12(String ud12, String verifyPw, String newPw) {
    }

    private static Ud12 ud12(Session s, byte[] image, String verifyPw, String newPw) {
        s.newPw = newPw;
        return new Ud12(write4442(image, verifyPw), verifyPw, newPw);
    }

    /** deviceId, supplierId, ud11 (the card read back after the write). Body: the value now on the card. */
    private Object written(Call c) throws ApiError {
        Session s = authenticated(c);
        byte[] a = answer(c, "ud11", 0x11, 2 + SIZE_4442);
        status(a, 0);
        s.image = Arrays.copyOfRange(a, 2, 2 + SIZE_4442);
        return value(s.image);
    }

    /** deviceId, password (the new PSC of the last ud12). Body: the change-PSC command. */
    private Object changePsc(Call c) throws ApiError {
        Session s = authenticated(c);
        String pw = c.required("password").trim();
        if (s.newPw == null || !s.newPw.equalsIgnoreCase(pw)) {
            throw ApiError.badParam("password");
        }
        return frame(0x24, HEX.parseHex(pw));
    }

    /** deviceId, password, ud25 (the reader's answer). Body: "0000" once the card has its new PSC. */
    private Object pscChanged(Call c) throws ApiError {
        Session s = authenticated(c);
        byte[] a = answer(c, "ud25", 0x25, 2);
        int sw = (a[0] & 0xFF) << 8 | (a[1] & 0xFF);
        if (sw != SW_OK || s.newPw == null || !s.newPw.equalsIgnoreCase(c.required("password").trim())) {
            return String.format(Locale.ROOT, "%04X", sw);
        }
        // the card's PSC follows from its key generation (Cards): nothing to keep here
        return DONE;
    }

    // ---- 102 cards ----

    /** ud31 (the 102 card's first bytes), deviceId, supplierId. Body: the present-security-code command. */
    private Object presentCode(Call c) throws ApiError {
        Session s = authenticated(c);
        byte[] a = answer(c, "ud31", 0x31, 12);
        status(a, 0);
        s.atr = Arrays.copyOfRange(a, 2, 12);
        return frame(0x32, SC_102);
    }

    /** deviceId, block (03 read the card, 01 check zone 1's erase key), password (the key). Body: the command. */
    private Object zone(Call c) throws ApiError {
        authenticated(c);
        String block = c.required("block").trim();
        if (block.equals("03")) {
            return frame(0x34, new byte[] {3});
        }
        if (block.equals("01")) {
            byte[] key = hex(c, "password");
            if (key.length != EZ1_102.length) {
                throw ApiError.badParam("password");
            }
            byte[] p = new byte[1 + key.length];
            p[0] = 1;
            System.arraycopy(key, 0, p, 1, key.length);
            return frame(0x34, p);
        }
        throw ApiError.badParam("block");
    }

    /**
     * ud35 (the reader's 37 answer: the 102's memory), deviceId, length (196, the card's size). Body: the card's
     * cardInfo: its record as a 4442 image holds it (see the top), which /ic/read reads.
     */
    private Object image102(Call c) throws ApiError {
        Session s = authenticated(c);
        byte[] a = answer(c, "ud35", 0x37, 2 + SIZE_102);
        status(a, 0);
        s.image = Arrays.copyOfRange(a, 2, 2 + SIZE_102);
        return HEX.formatHex(as4442(s.image));
    }

    /** deviceId, supplierId, accountNo, val, cardInfo (the 102's, as ud35 gave it). Body: the write command ("36…"). */
    private Object write102(Call c) throws ApiError {
        authenticated(c);
        GasAccount a = GasAccounts.own(c, store).account();
        byte[] image = image(c);
        Cards.CardData d = ownCard(image, a);
        BigDecimal val = decimal(c, "val");
        Cards.writable(store.gas(), a, d, val);
        return write102(Cards.bytes(Cards.writeImage(image, d, val).RetVal().CardInfo()));
    }

    /** ud37, ud35 (the card read back after the write), deviceId, supplierId. Body: the value now on the card. */
    private Object written102(Call c) throws ApiError {
        Session s = authenticated(c);
        byte[] a = answer(c, "ud35", 0x35, 2 + SIZE_102);
        status(a, 0);
        s.image = Arrays.copyOfRange(a, 2, 2 + SIZE_102);
        return value(as4442(s.image));
    }

    // ---- CIS companies ----

    /**
     * The 4442 CIS load: ud05, deviceId, supplierId, accountNo, factNo, amount (what to load), cardNo. Body:
     * "06…" (open the session) % the image to write @ factNo % the CIS account.
     */
    private Object openCis(Call c) throws ApiError {
        Session s = authenticated(c);
        GasAccount a = cisAccount(c);
        read4442(s, c.required("ud05"));
        byte[] image = load(s.image, a, amount(c, a));
        return frame(0x06, s.atr) + "%" + HEX.formatHex(image) + "@" + c.param("factNo") + "%" + a.accountNo;
    }

    /**
     * deviceId, cardInfo (the image ud06_cis gave, which names the account: the app sends no other). Body: the
     * write command ("12…") under the card's PSC.
     */
    private Object writeCis(Call c) throws ApiError {
        Session s = authenticated(c);
        byte[] image = image(c);
        Cards.CardData d = Cards.decode(image);
        GasAccount a = d == null ? null : Cards.owner(store, d);
        if (a == null || store.gas().binding(c.user().id, a) == null || !isCis(a)) {
            throw new ApiError("EE008", "此卡非该绑定用户的用户卡");
        }
        a.cisWritten = d.value().subtract(Cards.decode(s.image).value());
        String psc = Cards.psc(d.cardNo(), d.keyGen());
        return ud12(s, image, psc, psc).ud12();
    }

    /**
     * The gold-card CIS load: deviceId, supplierId, accountNo, cardInfo (the start of what ud35 gave), amount,
     * cardNo. Body: "36…" (the write command) % the card's new cardInfo % the CIS account.
     */
    private Object write102Cis(Call c) throws ApiError {
        Session s = authenticated(c);
        GasAccount a = cisAccount(c);
        if (s.image == null || s.image.length != SIZE_102
                || !HEX.formatHex(as4442(s.image)).startsWith(c.required("cardInfo").trim().toUpperCase(Locale.ROOT))) {
            throw ApiError.badParam("cardInfo");
        }
        a.cisWritten = amount(c, a);
        byte[] image = load(as4442(s.image), a, a.cisWritten);
        return write102(image) + "%" + HEX.formatHex(image) + "%" + a.accountNo;
    }

    /** The caller's account of a CIS company (supplierId, accountNo), whose card cardNo names. */
    private GasAccount cisAccount(Call c) throws ApiError {
        GasAccount a = GasAccounts.own(c, store).account();
        if (!isCis(a)) {
            throw ApiError.badParam("supplierId");
        }
        if (!c.required("cardNo").trim().equals(a.cardNo)) {
            throw new ApiError("EE008", "此卡非该绑定用户的用户卡");
        }
        return a;
    }

    private boolean isCis(GasAccount a) {
        Supplier s = store.supplier(a.supplierId);
        return s.orgNo != null && !s.orgNo.isEmpty();
    }

    /**
     * A CIS load: image (a card of the account) holding amount more, one load more. The PSC stays (the CIS write
     * has no PSC change).
     */
    private byte[] load(byte[] image, GasAccount a, BigDecimal amount) throws ApiError {
        Cards.CardData d = ownCard(image, a);
        return Cards.encode(image, new Cards.CardData(d.supplierId(), d.accountNo(), d.cardNo(), d.chargeMode(),
                d.priceType(), d.keyGen(), d.value().add(amount), (d.buyCount() + 1) & 0xFFFF));
    }

    /** What image holds: a card the company issued for the account (EE008 otherwise). */
    private Cards.CardData ownCard(byte[] image, GasAccount a) throws ApiError {
        Cards.CardData d = Cards.decode(image);
        if (d == null || Cards.owner(store, d) != a) {
            throw new ApiError("EE008", "非此账户的用户卡");
        }
        return d;
    }

    /** The value on the card (yuan or m³) as the app compares it with what it wrote. */
    private static String value(byte[] image) throws ApiError {
        Cards.CardData d = Cards.decode(image);
        if (d == null) {
            throw new ApiError("EE008", "读卡失败");
        }
        return d.value().toPlainString();
    }

    /** amount, at least 1 and at most what was paid and not yet loaded. */
    private static BigDecimal amount(Call c, GasAccount a) throws ApiError {
        BigDecimal amount = decimal(c, "amount");
        if (amount.compareTo(BigDecimal.ONE) < 0) {
            throw new ApiError("EE008", "最低圈存1");
        }
        if (amount.compareTo(new BigDecimal(a.cisAmtNoWrite)) > 0) {
            throw new ApiError("EE008", "余额不足,请先去预充值！");
        }
        return amount;
    }

    // ---- VCC companies ----

    /** The VCC 提气: ud05 (a 4442 card's ATR and memory), deviceId, supplierId. Body: the open-session command. */
    private Object openVcc(Call c) throws ApiError {
        Session s = authenticated(c);
        Supplier sup = store.supplier(c.required("supplierId").trim());
        if (sup == null || sup.channelId == null || sup.channelId.isEmpty()) {
            throw ApiError.badParam("supplierId");
        }
        read4442(s, c.required("ud05"));
        return frame(0x06, s.atr);
    }

    /**
     * deviceId, supplierId, cardNo, val (the card's new value: what is on it and the transfer reserved), cardInfo
     * (the card as read). Body: the write command ("12…") under the card's PSC, which stays (the app changes no
     * PSC after a VCC write).
     */
    private Object writeVcc(Call c) throws ApiError {
        Session s = authenticated(c);
        byte[] image = image(c);
        Cards.CardData d = Cards.decode(image);
        GasAccount a = d == null || !d.supplierId().equals(c.required("supplierId").trim()) ? null
                : Cards.owner(store, d);
        if (a == null || store.gas().binding(c.user().id, a) == null
                || !Cards.reportedCardNo(store, d).equals(c.required("cardNo").trim())) {
            throw new ApiError("EE008", "此卡非该绑定用户的用户卡");
        }
        BigDecimal val = decimal(c, "val");
        Cards.writable(store.gas(), a, d, val);
        Cards.CardData w = Cards.written(d, val);
        byte[] next = Cards.encode(image, new Cards.CardData(w.supplierId(), w.accountNo(), w.cardNo(),
                w.chargeMode(), w.priceType(), d.keyGen(), w.value(), w.buyCount()));
        String psc = Cards.psc(d.cardNo(), d.keyGen());
        return ud12(s, next, psc, psc).ud12();
    }

    // ---- the formats ----

    /** The 4442 write: [PSC][32][224][the image from byte 32]. */
    private static String write4442(byte[] image, String psc) {
        byte[] pw = HEX.parseHex(psc);
        byte[] p = new byte[pw.length + 2 + SIZE_4442 - RECORD];
        System.arraycopy(pw, 0, p, 0, pw.length);
        p[pw.length] = RECORD;
        p[pw.length + 1] = (byte) (SIZE_4442 - RECORD);
        System.arraycopy(image, RECORD, p, pw.length + 2, SIZE_4442 - RECORD);
        return frame(0x12, p);
    }

    /** The 102 write of a record (as a 4442 image): [SC][EZ1][22][64][bytes 32-95 of the image]. */
    private static String write102(byte[] image4442) {
        byte[] p = new byte[SC_102.length + EZ1_102.length + 2 + ZONE1_SIZE];
        System.arraycopy(SC_102, 0, p, 0, SC_102.length);
        System.arraycopy(EZ1_102, 0, p, SC_102.length, EZ1_102.length);
        p[8] = ZONE1_102;
        p[9] = ZONE1_SIZE;
        System.arraycopy(image4442, RECORD, p, 10, ZONE1_SIZE);
        return frame(0x36, p);
    }

    /** A 102 card's record as the 4442 image Cards reads: zone 1 at 32-95, FF elsewhere. */
    private static byte[] as4442(byte[] card102) {
        byte[] image = new byte[SIZE_4442];
        Arrays.fill(image, (byte) 0xFF);
        System.arraycopy(card102, ZONE1_102, image, RECORD, ZONE1_SIZE);
        return image;
    }

    private static void read4442(Session s, String ud05) throws ApiError {
        byte[] a = parse(ud05, "ud05", 0x05, 2 + 4 + SIZE_4442);
        status(a, 0);
        s.atr = Arrays.copyOfRange(a, 2, 6);
        s.image = Arrays.copyOfRange(a, 6, 6 + SIZE_4442);
    }

    /** [tag][length][payload] in hex. */
    private static String frame(int tag, byte[]... payload) {
        int n = 0;
        for (byte[] p : payload) {
            n += p.length;
        }
        byte[] f = new byte[3 + n];
        f[0] = (byte) tag;
        f[1] = (byte) (n >> 8);
        f[2] = (byte) n;
        int at = 3;
        for (byte[] p : payload) {
            System.arraycopy(p, 0, f, at, p.length);
            at += p.length;
        }
        return HEX.formatHex(f);
    }

    /** The data of the reader's answer in parameter name (after its tag and block count), at least min bytes. */
    private static byte[] answer(Call c, String name, int tag, int min) throws ApiError {
        return parse(c.required(name), name, tag, min);
    }

    private static byte[] parse(String hex, String name, int tag, int min) throws ApiError {
        byte[] a;
        try {
            a = HEX.parseHex(hex.trim());
        } catch (IllegalArgumentException e) {
            throw ApiError.badParam(name);
        }
        if (a.length >= 5 && (a[0] & 0xFF) == 0x7F) {
            throw new ApiError("EE008", String.format(Locale.ROOT, "读卡器错误：%02X %02X%02X", a[2], a[3], a[4]));
        }
        if (a.length < 2 + min || (a[0] & 0xFF) != tag) {
            throw ApiError.badParam(name);
        }
        return Arrays.copyOfRange(a, 2, a.length);
    }

    private static void status(byte[] data, int at) throws ApiError {
        int sw = (data[at] & 0xFF) << 8 | (data[at + 1] & 0xFF);
        if (sw != SW_OK) {
            throw new ApiError("EE008", String.format(Locale.ROOT, "读卡器错误：%04X", sw));
        }
    }

    private Session session(Call c) throws ApiError {
        Session s = sessions.get(c.required("deviceId").trim());
        if (s == null) {
            throw new ApiError("EE008", "读卡器未连接，请重新读卡");
        }
        return s;
    }

    private Session authenticated(Call c) throws ApiError {
        Session s = session(c);
        if (!s.authenticated) {
            throw new ApiError("EE008", "读卡器未认证，请重新读卡");
        }
        return s;
    }

    /** cardInfo: a card image (512 hex characters). */
    private static byte[] image(Call c) throws ApiError {
        byte[] image = Cards.bytes(c.param("cardInfo"));
        if (image == null) {
            throw ApiError.badParam("cardInfo");
        }
        return image;
    }

    private static byte[] hex(Call c, String name) throws ApiError {
        try {
            return HEX.parseHex(c.required(name).trim());
        } catch (IllegalArgumentException e) {
            throw ApiError.badParam(name);
        }
    }

    private static BigDecimal decimal(Call c, String name) throws ApiError {
        try {
            BigDecimal v = new BigDecimal(c.required(name).trim());
            if (v.signum() < 0) {
                throw ApiError.badParam(name);
            }
            return v.setScale(2, RoundingMode.HALF_UP);
        } catch (NumberFormatException e) {
            throw ApiError.badParam(name);
        }
    }
}
