/*
 * Adds a list of OrderInfo records to the inherited code and msg.
 */
package pw.zalvitix.xftec.bean;

import java.util.ArrayList;

public class OrderListResult  extends BaseResult {
    private static final long serialVersionUID = 1L;
    public ArrayList<OrderInfo> body;
}
