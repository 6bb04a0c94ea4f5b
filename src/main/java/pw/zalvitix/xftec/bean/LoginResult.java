/*
 * Adds the LoginBody payload to the inherited code and msg.
 */
package pw.zalvitix.xftec.bean;

/**
 * 登录
 *
 */
public class LoginResult extends BaseResult {
    private static final long serialVersionUID = 1L;
    public LoginBody body;
}
