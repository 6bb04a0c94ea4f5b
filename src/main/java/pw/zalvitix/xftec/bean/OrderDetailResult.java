/*
 * Adds one OrderInfo as body to the inherited code and msg.
 */
package pw.zalvitix.xftec.bean;

public class OrderDetailResult extends BaseResult {
    private static final long serialVersionUID = 1L;
    public OrderInfo body;
}
