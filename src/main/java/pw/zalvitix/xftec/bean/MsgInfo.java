/*
 * Holds one message for a user; hasRead is a primitive int, so it is 0 until set.
 */
package pw.zalvitix.xftec.bean;

import java.io.Serializable;

/**
 * 消息
 *
 */
public class MsgInfo implements Serializable {
    private static final long serialVersionUID = 1L;
    public String id;
    public String userId;// 用户ID
    public String message;// 消息
    public String createTime;
    public int hasRead;// 是否已读 : 0,否 ; 1,是
}
