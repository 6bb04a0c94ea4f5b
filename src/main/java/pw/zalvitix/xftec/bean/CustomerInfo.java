/*
 * Holds one customer's id, phone, password, headPic, real name, balance, bonus points, creation
 * time and status. Every one of these values, including the balance and points, is kept as a
 * String.
 */
package pw.zalvitix.xftec.bean;

import java.io.Serializable;

/**
 * 用户信息
 *
 */
public class CustomerInfo implements Serializable {
    private static final long serialVersionUID = 1L;
    public String id;
    public String phone;
    public String password;
    public String headPic;
    public String realname;
    public String balance;
    public String bonusPoints;
    public String createTime;
    public String userStatus;

}
