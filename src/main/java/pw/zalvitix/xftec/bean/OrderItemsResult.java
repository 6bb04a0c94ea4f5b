/*
 * Adds an OrderItemBody cost breakdown to the inherited code and msg.
 */
package pw.zalvitix.xftec.bean;

public class OrderItemsResult  extends BaseResult {
    private static final long serialVersionUID = 1L;
    public OrderItemBody body;
}
