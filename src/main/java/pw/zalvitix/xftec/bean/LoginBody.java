/*
 * Holds the login payload: an account id, a roles list, a single perms string and the UserInfo
 * record.
 */
package pw.zalvitix.xftec.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 登录
 *
 */
public class LoginBody implements Serializable {
    private static final long serialVersionUID = 1L;
    public String id;
    public ArrayList<String> roles;
    public String perms;
    public UserInfo userObject;
}
