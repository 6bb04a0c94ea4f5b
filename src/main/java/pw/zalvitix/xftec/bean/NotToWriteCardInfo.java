/*
 * Holds one trade record for a card-write result list. It mixes String ids, int states and counts,
 * double amounts and a long createTime.
 */
package pw.zalvitix.xftec.bean;

import java.io.Serializable;

public class NotToWriteCardInfo implements Serializable {
    public static final long serialVersionUID = 1L;
    public String accountNo;
    public String supplierId;
    public String customerId;
    public String tradeNo;
    public String tradeType;
    public int state;
    public String tradeDesc;
    public int poundage;
    public int refundState;
    /**
     * These three fields are typed Object, so any value type can land here; check the type before
     * casting.
     */
    public Object syncCount;
    public Object billNo;
    public Object deviceNo;
    public int clearRate;
    public int tradeGasAmount;
    public double tradeAmount;
    public double clearAmount;
    public int settleState;
    public double tradePrice;
    public String tradeDevice;
    public int syncState;
    public long createTime;

}
