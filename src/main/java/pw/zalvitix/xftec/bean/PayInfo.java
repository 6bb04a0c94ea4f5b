package pw.zalvitix.xftec.bean;

import java.io.Serializable;

/**
 * 订单
 *
 */
public class PayInfo implements Serializable {
    private static final long serialVersionUID = 1L;
    public String tradeNo;// 订单号
    public String accountNo;// 户号
    public String supplierId;// 企业ID
    public String customerId;// 用户ID
    /**
     * Amounts are strings; tradePayedAmount may differ from tradeAmount, for example when a coupon
     * is applied.
     */
    public String tradeAmount;// 订单金额
    public String tradeCustom;// 交易客户
    public String tradeDesc;// 购气方式 : 1,按金额 ; 2,按气量
    /**
     * tradeType codes are strings and must be compared with equals, not ==.
     */
    public String tradeType;// 交易类型 : 1113,用气 ; 1121,缴纳押金 ; 1123,充值 ; 1125,退款
    public Integer state;// 交易状态
    public String createTime;// 创建时间
    public String tradePaytype;// 支付方式: 1,支付宝 ; 2,微信 ; 3,sb优惠券
    public String tradePayedInfo;// 支付完成信息
    public String tradePayedAmount;// 实际支付金额
    public String tradePayedTime;// 支付时间
    public String billNo;
}
