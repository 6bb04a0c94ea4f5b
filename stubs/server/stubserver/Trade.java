// Stand-in for the app's backend, which can't be had: a small working replacement that keeps its state in memory.
package stubserver;

import java.util.Set;

/**
 * A customer's trade: a wallet top-up, a meter or account recharge, a bill payment, a prepaid load waiting for
 * the card (圈存), a CIS or VCC load. state is the app's history code (server.md §2.6): 11 unpaid, 12 paid,
 * 21 recharging (started, not paid), 22 recharge done, 31/32/34/35 IC, 51 awaiting 圈存, 52 圈存 done, 53 圈存
 * failed. Money and volumes are plain decimal strings, times epoch milliseconds.
 */
public final class Trade {
    /** Wallet top-up (no gas account). */
    public static final String ACCOUNT_RECHARGE = "account_recharge";
    /** Money onto a remote money meter (payMode 1, 6). */
    public static final String MONEY_RECHARGE = "meter_money_recharge";
    /** Money onto an account meter's company-held balance (payMode 2). */
    public static final String METER_RECHARGE = "meter_recharge";
    /** Gas onto a gas-volume meter (payMode 7). */
    public static final String AMOUNT_RECHARGE = "meter_amount_recharge";
    public static final String BILL_PAY = "bill_pay";
    /** Money or gas bought for an IC card, written afterwards. */
    public static final String IC_RECHARGE = "meter_ic_recharge";
    /** Paid in advance, to be loaded onto the card (圈存). */
    public static final String PREPAY = "meter_prepay";
    public static final String CIS_LOAD = "cis_load";
    public static final String VCC_TRANSFER = "vcc_transfer";

    private static final Set<Integer> PAID = Set.of(12, 22, 32, 34, 35, 41, 42, 43, 51, 52, 53, 54);

    public String tradeNo;
    public String tradeType;
    public long customerId;
    /** Null for a wallet top-up. */
    public String supplierId;
    public String accountNo;
    /** wxpay, alipay, yue, pingan, ccb, zhiepay008, or counter (paid at the gas company). */
    public String payway;
    public String amount;
    /** m³, "0" for money. */
    public String gasAmount = "0";
    public String price = "0";
    public int state;
    public long createTime;
    public Long payTime;
    public String billNo;
    public String tradeDesc;
    /** 圈存 trades: the gas company's order number and when it was paid, yyyyMMddHHmmss. */
    public String outTradeNo;
    public String prepayTime;
    /** 圈存 trades locked by prepay/update while the card is being written. */
    public boolean writing;
    /** The e-mail address an e-invoice was asked for to (xfwebapi SKInvoice), or null. */
    public String invoiceEmail;

    public boolean paid() {
        return PAID.contains(state);
    }
}
