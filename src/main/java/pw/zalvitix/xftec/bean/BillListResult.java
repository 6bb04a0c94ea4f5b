/*
 * Adds a list of BillInfo bills as body to code and msg.
 */
package pw.zalvitix.xftec.bean;

import java.util.ArrayList;

public class BillListResult extends BaseResult {
    private static final long serialVersionUID = 1L;
    public ArrayList<BillInfo> body;
}
