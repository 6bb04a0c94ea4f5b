/*
 * Adds a list of NotToWriteCardInfo trade records to code and msg.
 */
package pw.zalvitix.xftec.bean;

import java.util.ArrayList;

/**
 * 后写卡
 *
 */
public class NotToWriteCardResult extends BaseResult {
    private static final long serialVersionUID = 1L;
    public ArrayList<NotToWriteCardInfo> body;
}
