/*
 * Serializable trade record: identifiers and payment details as text, prices and amounts as
 * BigDecimal, state and settlement state as Integer, and paid and creation times as Long, while
 * prepayTime stays text.
 */
package pw.zalvitix.xftec.bean;

import java.io.Serializable;
import java.math.BigDecimal;

public class Trade implements Serializable {
    /**
     * A fixed serial version keeps serialized Trade objects readable as long as this value stays
     * the same.
     */
    private static final long serialVersionUID = 2594379810106269965L;
    public String tradeNo;
    public String tradeType;
    public String customerId;
    public String accountNo;
    public String tradeDevice;
    public BigDecimal tradePrice;
    public String tradePaytype;
    public BigDecimal tradeGasAmount;
    public BigDecimal tradeAmount;
    public Integer state;
    public String deviceNo;
    public String supplierId;
    public String prepayTime;
    public BigDecimal tradePayedAmount;
    public String tradePayedInfo;
    public Long tradePayedTime;
    public Long createTime;
    public Integer settleState;
    public String tradeCustom;
    public String outTradeNo;
    public String billNo;
    public String tradeDesc;
}
