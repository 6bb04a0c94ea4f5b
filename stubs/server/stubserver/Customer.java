// Stand-in for the app's backend, which can't be had: a small working replacement that keeps its state in memory.
package stubserver;

/**
 * A customer account; the fields and their JSON form are the app's UserInfo (bean/UserInfo.java).
 * {@code password} is the lower-case md5 hex of the plain password, as the app sends and signs with it.
 */
public final class Customer {
    /** userStatus of a usable account; {@link #CANCELLED} marks a closed one (the stub's own convention). */
    public static final String ACTIVE = "1";
    public static final String CANCELLED = "0";

    public long id;
    public String realname;
    public String phone;
    public String password;
    /** Epoch milliseconds. */
    public long createTime;
    /** Integer as a string. */
    public String bonusPoints = "0";
    /** Money as a plain decimal string. */
    public String balance = "0.00";
    /** Image path relative to /api/public/download/. */
    public String headPic;
    public String idcard;
    public String idcardName;
    public String userStatus = ACTIVE;
    /** 1 = push turned off. */
    public int notReceivePush;

    public boolean active() {
        return !CANCELLED.equals(userStatus);
    }
}
