/*
 * BaseResult subclass whose body is a TradeBody, so the list sits one level below the body.
 */
package pw.zalvitix.xftec.bean;

public class TradeListResult extends BaseResult {
	private static final long serialVersionUID = 1L;
	public TradeBody body;
}
