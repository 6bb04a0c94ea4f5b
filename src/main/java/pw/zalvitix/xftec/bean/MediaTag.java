/*
 * Pairs a current MediaInfo with its list; the constructor keeps both references as given, not
 * copies.
 */
package pw.zalvitix.xftec.bean;

import java.util.ArrayList;

public class MediaTag {
    public MediaTag(MediaInfo current, ArrayList<MediaInfo> list) {
        this.mCurrent = current;
        this.mList = list;
    }

    public MediaInfo mCurrent;
    public ArrayList<MediaInfo> mList;
}
