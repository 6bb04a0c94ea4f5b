/*
 * Adds one PayInfo order as body to code and msg.
 */
package pw.zalvitix.xftec.bean;

/**
 * 订单
 *
 */
public class GasPayResult extends BaseResult {
    private static final long serialVersionUID = 1L;
    public PayInfo body;
}
