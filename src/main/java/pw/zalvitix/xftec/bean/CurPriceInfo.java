/*
 * Holds the current price and ladder-price values; every field, including the HasLadderPrice flag,
 * is a String.
 */
package pw.zalvitix.xftec.bean;

import java.io.Serializable;

/**
 * 当前价格
 *
 */
public class CurPriceInfo implements Serializable {
    private static final long serialVersionUID = 1L;
    public String CurPrice;// 当前价格
    public String HasLadderPrice;// 是否有阶梯价 : 1,有 ; 2，无
    public String LadderAmount;// 年度阶梯累计量
    public String AlowAmount;
}
