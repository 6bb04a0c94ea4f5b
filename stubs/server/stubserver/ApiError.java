// Stand-in for the app's backend, which can't be had: a small working replacement that keeps its state in memory.
package stubserver;

/** A refusal, answered as {@code {"code":CODE,"msg":MSG}} with HTTP 200. */
public final class ApiError extends Exception {
    private static final long serialVersionUID = 1L;

    public final String code;

    public ApiError(String code, String msg) {
        super(msg, null, false, false);
        this.code = code;
    }

    /** E1002 makes the app drop its session and open the login screen. */
    public static ApiError loginExpired() {
        return new ApiError("E1002", "登录已失效，请重新登录");
    }

    public static ApiError badParam(String name) {
        return new ApiError("E0400", "参数错误：" + name);
    }
}
