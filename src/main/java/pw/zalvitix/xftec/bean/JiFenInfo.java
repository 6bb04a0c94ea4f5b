/*
 * Holds one redeemable item with its exchangePoint cost and the redeeming userId; state is a
 * primitive int, so it is 0 until set.
 */
package pw.zalvitix.xftec.bean;

import java.io.Serializable;

public class JiFenInfo implements Serializable{
	private static final long serialVersionUID = 1L;
	public String id;
	public String name;// 积分商品
	public int state;// 状态
	public String goodsUrl;
	public String goodsDesc;// 兑换说明
	public String exchangePoint;// 兑换所需积分
	public String userId;//兑换用户ID
	public String createTime;
}
