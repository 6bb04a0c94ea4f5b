/*
 * Holds one media record of ten Strings. objectId and objectType tie the record to the object it
 * belongs to, and three fields hold the Original, Standard and Thumbnail variants.
 */
package pw.zalvitix.xftec.bean;

import java.io.Serializable;

/**
 * 图片，视频
 *
 */
public class MediaInfo implements Serializable {
    private static final long serialVersionUID = 1L;
    public String multimediaId;
    public String objectId;
    public String objectType;
    public String multimediaType;
    public String multimediaTitle;
    public String multimediaDesc;
    public String multimediaOriginal;
    public String multimediaStandard;
    public String multimediaThumbnail;
    public String createTime;
}
