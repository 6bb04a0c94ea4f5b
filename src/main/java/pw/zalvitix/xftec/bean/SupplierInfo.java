/*
 * Serializable supplier record with identifiers, a BigDecimal balance, a numeric creation time and
 * three payment-method use states kept as text.
 */
package pw.zalvitix.xftec.bean;

import java.io.Serializable;
import java.math.BigDecimal;

public class SupplierInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	public String name;
	public String orgNo;
	public String supplierId;
	public String channelId;
	public Integer systemType;
	public BigDecimal balance;
	public String city;
	public Long createTime;
	public String alipayUseState;
	public String wxpayUseState;
	public String bankpayUseState;
	/**
	 * Primitive boolean, so it starts false and is never null, unlike the boxed fields above.
	 */
	public boolean isChecked;
}
