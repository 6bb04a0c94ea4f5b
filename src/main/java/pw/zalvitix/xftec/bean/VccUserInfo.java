/*
 * Serializable holder of five text fields whose names start with capital letters.
 */
package pw.zalvitix.xftec.bean;

import java.io.Serializable;

public class VccUserInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    public String AccountNo;
    public String CardNo;
    public String UserName;
    public String Address;
    public String LimitAmount;

}
