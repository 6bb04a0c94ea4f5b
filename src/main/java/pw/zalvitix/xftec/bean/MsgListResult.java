/*
 * Adds a list of MsgInfo messages to the inherited code and msg.
 */
package pw.zalvitix.xftec.bean;

import java.util.ArrayList;

/**
 * 消息
 *
 */
public class MsgListResult extends BaseResult {
    private static final long serialVersionUID = 1L;
    public ArrayList<MsgInfo> body;
}
