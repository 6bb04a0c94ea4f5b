/*
 * Serializable record of one payment row: numeric values as doubles and identifiers, dates and
 * operator as text, with a toString that prints every field.
 */
package pw.zalvitix.xftec.bean;

import java.io.Serializable;

public class RecrordPaymentData implements Serializable {
    public double rownum, amount, money, price, consumeState;
    public String tradeNo, accountNo, comment, rechargeType, operateDate, operator;

    @Override
    public String toString() {
        // rownum and consumeState are doubles, so a row number of 1 prints as "rownum=1.0".
        return "RecrordPaymentData{" + "rownum=" + rownum + ", amount=" + amount + ", money=" + money + ", tradeNo='" + tradeNo + '\'' + ", price=" + price + ", accountNo='" + accountNo + '\'' + ", comment='" + comment + '\'' + ", operateDate='" + operateDate + '\''
                + ", rechargeType='" + rechargeType + '\'' + ", operator='" + operator + '\'' + ", consumeState=" + consumeState + '}';
    }
}
