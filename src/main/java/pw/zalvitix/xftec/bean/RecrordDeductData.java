/*
 * Serializable record of one deduction: balances, amounts and readings as doubles, plus
 * identifiers, three ladder usage values and the operation time as text, with a toString that
 * prints every field for logging.
 */
package pw.zalvitix.xftec.bean;

import java.io.Serializable;

public class RecrordDeductData implements Serializable {
    public double nowBalance, money, lastVal, thisVal, oldBalance;
    public String seriesNo, useVal_ladder1, useVal_ladder2, useVal_ladder3, accountNo, operateTime;

    @Override
    public String toString() {
        // The output does not follow declaration order, and operateTime is printed without the
        // quotes that the other string fields get.
        return "RecrordDeductData{" + "useVal_ladder3='" + useVal_ladder3 + '\'' + ", nowBalance=" + nowBalance + ", seriesNo='" + seriesNo + '\'' + ", money=" + money + ", useVal_ladder1='" + useVal_ladder1 + '\'' + ", accountNo='"
                + accountNo + '\'' + ", useVal_ladder2='" + useVal_ladder2 + '\'' + ", operateTime=" + operateTime + ", oldBalance=" + oldBalance + ", lastVal=" + lastVal + ", thisVal=" + thisVal + '}';
    }
}
