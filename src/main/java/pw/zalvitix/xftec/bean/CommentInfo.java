/*
 * Holds one review: its creation time, the reviewing customer as a UserInfo, an attached MediaInfo
 * list, and the evaluateSynthesis and evaluateBody texts.
 */
package pw.zalvitix.xftec.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 评论
 *
 */
public class CommentInfo implements Serializable {
    private static final long serialVersionUID = 1L;
    public String createTime;
    public UserInfo customer;
    public ArrayList<MediaInfo> medias;
    public String evaluateSynthesis;
    public String evaluateBody;
}
