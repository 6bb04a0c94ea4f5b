/*
 * ActiveAndroid model stored in the table "userInfo" that is also Serializable. Only the four
 * fields marked with @Column are saved to the database; the other profile fields live only in the
 * object and its serialized form.
 */
package pw.zalvitix.xftec.bean;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import java.io.Serializable;

@Table(name = "userInfo")
public class UserInfo extends Model implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * The Java field id is stored in the column named userId.
     */
    @Column(name = "userId")
    public String id;
    @Column(name = "realname")
    public String realname;
    @Column(name = "phone")
    public String phone;
    @Column(name = "password")
    public String password;
    public String createTime;
    public String bonusPoints;
    public String balance;
    public String headPic;
    public String idcard;
    public String idcardName;
    public String userStatus;
    public Integer notReceivePush;

    public UserInfo() {
    }

    /**
     * Sets only phone and password; every other field stays null.
     */
    public UserInfo(String phoneNo, String psw) {
        this.phone = phoneNo;
        this.password = psw;
    }
}
