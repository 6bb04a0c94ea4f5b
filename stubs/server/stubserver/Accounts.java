// Stand-in for the app's backend, which can't be had: a small working replacement that keeps its state in memory.
package stubserver;

import java.util.List;
import java.util.regex.Pattern;

/** Account endpoints (server.md §3.1): login, SMS codes, verification tokens, password reset, registration. */
final class Accounts {
    private static final Pattern PHONE = Pattern.compile("1\\d{10}");
    private static final Pattern MD5 = Pattern.compile("[0-9a-f]{32}");

    /** The /login body, the app's LoginBody. */
    private record LoginBody(long id, List<String> roles, String perms, Customer userObject) {
    }

    private final GasServer server;
    private final Store store;

    private Accounts(GasServer server) {
        this.server = server;
        this.store = server.store();
    }

    static void register(GasServer s) {
        Accounts a = new Accounts(s);
        s.route("/login", true, a::login);
        s.route("/api/public/getver", true, a::sendCode);
        s.route("/api/public/validatever", true, a::checkCode);
        s.route("/api/customer/password/findup", true, a::resetPassword);
        s.route("/api/customer/regeister", true, a::signUp);
    }

    /** Registered as public so that bad credentials answer EE001 (shown on the login screen) rather than E1002. */
    private Object login(Call c) throws ApiError {
        Customer who = server.signer(c);
        if (who == null) {
            throw new ApiError("EE001", "用户名或密码错误");
        }
        if (!who.active()) {
            throw ApiError.loginExpired();
        }
        return new LoginBody(who.id, List.of("customer"), "", who);
    }

    private Object sendCode(Call c) throws ApiError {
        String phone = phone(c, "phone");
        // No SMS is sent here: the new code is only printed to standard output, so whoever drives
        // the stub reads it there before calling validatever or regeister.
        System.out.println("[stub server] SMS code for " + phone + ": " + store.newCode(phone));
        return null;
    }

    /** Body: a one-time verToken bound to the phone. */
    private Object checkCode(Call c) throws ApiError {
        String phone = phone(c, "phone");
        useCode(phone, c.required("vercode"));
        return store.newVerToken(phone);
    }

    private Object resetPassword(Call c) throws ApiError {
        String password = md5(c, "password");
        String phone = store.useVerToken(c.required("verToken"));
        if (phone == null) {
            throw new ApiError("EE006", "验证已失效，请重新获取验证码");
        }
        Customer who = store.customer(phone);
        if (who == null) {
            throw new ApiError("EE001", "该手机号未注册");
        }
        who.password = password;
        return null;
    }

    private Object signUp(Call c) throws ApiError {
        String phone = phone(c, "phone");
        String password = md5(c, "password");
        if (store.customer(phone) != null) {
            throw new ApiError("EE005", "该手机号已注册");
        }
        useCode(phone, c.required("vercode"));
        store.addCustomer(phone, password);
        return null;
    }

    private void useCode(String phone, String code) throws ApiError {
        if (!store.useCode(phone, code)) {
            throw new ApiError("EE004", "验证码错误");
        }
    }

    private static String phone(Call c, String name) throws ApiError {
        String phone = c.required(name);
        if (!PHONE.matcher(phone).matches()) {
            throw ApiError.badParam(name);
        }
        return phone;
    }

    private static String md5(Call c, String name) throws ApiError {
        String md5 = c.required(name);
        if (!MD5.matcher(md5).matches()) {
            throw ApiError.badParam(name);
        }
        return md5;
    }
}
