/*
 * Adds a list of GasFeeInfo records as body to code and msg.
 */
package pw.zalvitix.xftec.bean;

import java.util.ArrayList;

/**
 * 抄表记录
 *
 */
public class GasFeeResult extends BaseResult {
    private static final long serialVersionUID = 1L;
    public ArrayList<GasFeeInfo> body;
}
