/*
 * Holds one trade record; amount is an Integer that may be null, while price and money are doubles
 * that default to 0.0.
 */
package pw.zalvitix.xftec.bean;

import java.io.Serializable;

/**
 * 圈存记录
 *
 */
public class QuanCunItemInfo implements Serializable {
    private static final long serialVersionUID = -5658679959765121790L;
    public String tradeNo; // 交易号
    public String prepayTime;// 交易时间
    public String outTradeNo;// 外部交易号
    public String accountNo;// 户号
    public Integer amount;// 购买气量单位：立方米
    public double price;// 价格
    public double money;// 金额
}
