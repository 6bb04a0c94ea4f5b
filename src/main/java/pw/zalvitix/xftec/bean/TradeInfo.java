/*
 * Serializable summary of one trade: identifiers, amount, state, creation time, bill number,
 * free-form data and a description.
 */
package pw.zalvitix.xftec.bean;

import java.io.Serializable;

public class TradeInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	public String tradeNo;
	public String tradeType;
	public String customerId;
	public String supplierId;
	public String accountNo;
	/**
	 * Text here, unlike the BigDecimal amounts in Trade.
	 */
	public String tradeAmount;
	public Integer state;
	public Long createTime;
	public String billNo;
	public String data;

	public String tradeDesc;
}
