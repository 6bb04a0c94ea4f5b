// Stand-in for the app's backend, which can't be had: a small working replacement that keeps its state in memory.
package stubserver;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.regex.Pattern;

/**
 * The "me" tab (server.md §3.1 rest, §3.2, §3.10, §3.12, §3.13, §3.14 pages): the profile, password, phone,
 * logout and closing the account, push, feedback, points and their goods, app versions, and the static pages.
 */
final class Profiles {
    private static final Pattern PHONE = Pattern.compile("1\\d{10}");
    private static final Pattern MD5 = Pattern.compile("[0-9a-f]{32}");
    private static final Pattern WHOLE = Pattern.compile("\\d{1,9}");
    private static final String HTML = "text/html;charset=UTF-8";
    /** Where the points history's icons are asked for: http://app.example:8080/api/&lt;goodsUrl&gt;, no context. */
    private static final String GOODS_ICONS = "/api/goods/";

    /** The app's JiFenInfo: a points movement (state 0 spent, 1 earned) or, without state, a goods item. */
    private record JiFenInfo(String id, String name, Integer state, String goodsUrl, String goodsDesc,
            String exchangePoint, String userId, String createTime) {
    }

    private record JiFenBody(List<JiFenInfo> list) {
    }

    /** The app's VersionInfo; versionFile is downloaded from /api/public/download/. */
    private record VersionInfo(String versionId, String packageName, int versionCode, String versionNumber,
            String versionDesc, String versionFile, Boolean versionForce, String createTime) {
    }

    private final Store store;

    private Profiles(GasServer server) {
        this.store = server.store();
    }

    static void register(GasServer s) {
        Profiles p = new Profiles(s);
        s.route("/api/customer/info", false, Call::user);
        s.route("/api/customer/modify", false, p::modify);
        s.route("/api/customer/password/modify", false, p::password);
        s.route("/api/customer/phone/modify", false, p::phone);
        s.route("/api/logout", false, c -> null);
        s.route("/api/customer/cancel", false, p::close);
        s.route("/api/customer/push/modify", false, p::push);
        s.route("/api/other/feedback/add", false, p::feedback);
        s.route("/api/points/list", false, p::points);
        s.route("/api/points/goods/list", false, p::goods);
        s.route("/api/points/exchange", false, p::exchange);
        s.route("/api/public/app/lastversion", true, c -> p.version(c, false));
        s.route("/api/public/app/lastVersionPatch", true, c -> p.version(c, true));
        s.route(GOODS_ICONS, true, p::goodsIcon);
        for (String name : p.store.pageNames()) {
            s.route("/api/public/basic/props/" + name + ".html", true,
                    c -> new Raw(HTML, p.store.page(name).getBytes(StandardCharsets.UTF_8)));
        }
    }

    /**
     * Either urlencoded realname (ModifyNameAct), or multipart with the one part file (MyInfoAct's head image),
     * which is kept and becomes headPic. No body; the app reads customer/info again.
     */
    private Object modify(Call c) throws ApiError {
        Call.Upload head = c.file("file");
        if (head != null) {
            if (head.data().length == 0) {
                throw ApiError.badParam("file");
            }
            c.user().headPic = store.addFile(head.filename(), head.data());
            return null;
        }
        c.user().realname = c.required("realname").trim();
        return null;
    }

    /** passwordOld and password, md5 hex; the old one must be the current one. */
    private Object password(Call c) throws ApiError {
        String old = md5(c, "passwordOld");
        String password = md5(c, "password");
        if (!old.equals(c.user().password)) {
            throw new ApiError("EE001", "原密码错误");
        }
        c.user().password = password;
        return null;
    }

    /**
     * Moves the account to phone_new: verToken from validatever of the current phone, verCode sent to phone_new
     * (checked first, so a mistyped code keeps the token).
     */
    private Object phone(Call c) throws ApiError {
        Customer who = c.user();
        String phone = c.required("phone_new").trim();
        if (!PHONE.matcher(phone).matches() || phone.equals(who.phone)) {
            throw ApiError.badParam("phone_new");
        }
        if (store.customer(phone) != null) {
            throw new ApiError("EE005", "该手机号已注册");
        }
        if (!store.useCode(phone, c.required("verCode").trim())) {
            throw new ApiError("EE004", "验证码错误");
        }
        if (!who.phone.equals(store.useVerToken(c.required("verToken")))) {
            throw new ApiError("EE006", "验证已失效，请重新获取验证码");
        }
        who.phone = phone;
        return null;
    }

    /** Closes the account: later calls and /login answer E1002. */
    private Object close(Call c) {
        c.user().userStatus = Customer.CANCELLED;
        return null;
    }

    /** notReceivePush "1" turns push off, "0" on. */
    private Object push(Call c) throws ApiError {
        String flag = c.required("notReceivePush").trim();
        if (!flag.equals("0") && !flag.equals("1")) {
            throw ApiError.badParam("notReceivePush");
        }
        c.user().notReceivePush = Integer.parseInt(flag);
        return null;
    }

    private Object feedback(Call c) throws ApiError {
        store.addFeedback(c.user().id, c.required("description").trim());
        return null;
    }

    /** Body: [JiFenInfo], one page of the caller's points movements, newest first. */
    private Object points(Call c) throws ApiError {
        return GasAccounts.page(store.points(c.user().id), c).stream()
                .map(x -> new JiFenInfo(String.valueOf(x.id()), x.name(), x.state(), x.goodsUrl(), null,
                        String.valueOf(x.points()), String.valueOf(x.customerId()), String.valueOf(x.createTime())))
                .toList();
    }

    /** Body: {"list":[JiFenInfo]}, one page of the goods; id is what exchange takes as goodsId. */
    private Object goods(Call c) throws ApiError {
        return new JiFenBody(GasAccounts.page(store.goods(), c).stream()
                .map(x -> new JiFenInfo(String.valueOf(x.id()), x.name(), null, x.goodsUrl(), x.goodsDesc(),
                        String.valueOf(x.exchangePoint()), null, String.valueOf(x.createTime())))
                .toList());
    }

    /** Buys goodsId with the caller's points and records it (state 0). No body. */
    private Object exchange(Call c) throws ApiError {
        String id = c.required("goodsId").trim();
        Store.Goods g = store.goods().stream().filter(x -> String.valueOf(x.id()).equals(id)).findFirst()
                .orElseThrow(() -> ApiError.badParam("goodsId"));
        Customer who = c.user();
        int left = Integer.parseInt(who.bonusPoints) - g.exchangePoint();
        if (left < 0) {
            throw new ApiError("EE009", "积分不足");
        }
        who.bonusPoints = String.valueOf(left);
        store.addPoints(who.id, g.name(), 0, g.goodsUrl(), g.exchangePoint());
        return null;
    }

    /**
     * Body: VersionInfo of packageName's newest release when it is newer than version (the app's versionCode,
     * when sent), else none: "up to date". With patch, a release exactly one step ahead names its bsdiff patch
     * as versionFile, as VersionManager then expects one; otherwise the full APK.
     */
    private Object version(Call c, boolean patch) throws ApiError {
        Store.Version v = store.lastVersion(c.required("packageName").trim());
        String code = c.param("version");
        if (code != null && !code.isBlank() && !WHOLE.matcher(code.trim()).matches()) {
            throw ApiError.badParam("version");
        }
        Integer current = code == null || code.isBlank() ? null : Integer.valueOf(code.trim());
        if (v == null || current != null && v.versionCode() <= current) {
            return null;
        }
        boolean stepAhead = patch && current != null && v.versionCode() - current == 1 && v.patchFile() != null;
        return new VersionInfo(String.valueOf(v.versionId()), v.packageName(), v.versionCode(), v.versionNumber(),
                v.versionDesc(), stepAhead ? v.patchFile() : v.apkFile(), v.versionForce(),
                String.valueOf(v.createTime()));
    }

    /** The points history's icon at /api/&lt;goodsUrl&gt;, the same file as /api/public/download/&lt;goodsUrl&gt;. */
    private Object goodsIcon(Call c) throws ApiError {
        String path = c.path().substring("/api/".length());
        Raw file = store.file(path);
        if (file == null) {
            throw new ApiError("E0404", "no such file: " + path);
        }
        return file;
    }

    private static String md5(Call c, String name) throws ApiError {
        String md5 = c.required(name).trim();
        if (!MD5.matcher(md5).matches()) {
            throw ApiError.badParam(name);
        }
        return md5;
    }
}
