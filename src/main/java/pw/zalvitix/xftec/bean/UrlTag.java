/*
 * Pairs a current string with a list of strings; it is not Serializable.
 */
package pw.zalvitix.xftec.bean;

import java.util.ArrayList;

public class UrlTag {
    public String mCurrent;
    public ArrayList<String> mList;

    /**
     * Stores the given list reference as passed, so later changes to that list show through mList.
     */
    public UrlTag(String mCurrent, ArrayList<String> mList) {
        this.mCurrent = mCurrent;
        this.mList = mList;
    }
}
