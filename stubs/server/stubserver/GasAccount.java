// Stand-in for the app's backend, which can't be had: a small working replacement that keeps its state in memory.
package stubserver;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * One gas account (户号) in a gas company's master data, with the state of its meter, card and price; customers
 * bind it (see {@link Binding}) and the app sees it as GasFeeInfo (server.md §2.2). Money and volumes are plain
 * decimal strings, times epoch milliseconds. payMode as the app routes on it: 1 remote money meter, 2 account
 * meter (a balance held by the company, and bills), 3 IC money card, 4 IC gas card, 5 bills only, 6 money meter
 * remote or IC, 7 gas-volume meter remote or IC.
 *
 * Kept consistent: surplusMoney is the paid money recharges less sumUseMoney (payMode 1, 6); surplusAmount the
 * gas bought less sumUseAmount and ladderUseAmount the gas bought in this price cycle (payMode 7); balance the
 * account recharges less the bills it settled (payMode 2).
 */
public final class GasAccount {
    /** One month's gas bill; BillNo starts with its yyyyMM. */
    public static final class Bill {
        public String billNo;
        public String money;
        /** The reading day, yyyy-MM-dd. */
        public String billDate;
        public String lastAmount;
        public String thisAmount;
        public String useAmount;
        /** When it was paid (by a bill payment or out of the account balance), else null: unpaid. */
        public Long paidTime;
        /** The bill payment that paid it, or null when the account balance did. */
        public String payTradeNo;
        /** The account balance before and after, when the balance paid it. */
        public String balanceBefore;
        public String balanceAfter;

        public boolean paid() {
            return paidTime != null;
        }
    }

    /** A gas-insurance policy taken out for this account (/api/insurance/nanhui/submit) with what was sent. */
    public record Policy(String policyNo, long customerId, long createTime, Map<String, String> details) {
    }

    /** One price step: up to {@code upTo} m³ bought (or used) in the cycle at {@code price} yuan/m³. */
    public record Step(BigDecimal price, BigDecimal upTo) {
    }

    public String supplierId;
    public String accountNo;
    public String userName;
    public String address;
    public int payMode;
    /** "" for none; else chars 0-1 01 ordinary, 02 Bluetooth, 03 NFC; chars 2-3 (Bluetooth) 01 4442, 03 102. */
    public String cardType = "";
    public String cardNo = "";
    public String meterType;
    public String meterName;
    /** 1 = normal (recharges allowed). */
    public int meterState = 1;
    /** 0 open, 1 closed, 2 fault. */
    public int valveState;
    /** 1 = a card may be written although it still holds value. */
    public int continueWriteFlag;
    public boolean showMeterInfo;
    public boolean showPriceInfo;

    public String surplusMoney = "0.00";
    public String surplusAmount = "0.00";
    public String sumUseAmount = "0.00";
    public String sumUseMoney = "0.00";
    public String ladderUseAmount = "0.00";
    public long meterInfoUpdateTime;
    /** 0 = a reading was asked for and has not come yet, 1 = the last reading is there. */
    public int meterInfoState = 1;
    /** When the reading asked for arrives (while meterInfoState is 0). */
    public transient long meterInfoDue;

    public String priceVer;
    /** Months. */
    public String priceCycle;
    public String priceStartDatetime;
    public String cycleStartDatetime;
    /** Steps in order; laddValueN is the cycle's cumulative volume up to which laddPriceN applies. */
    public String laddPrice1;
    public String laddValue1;
    public String laddPrice2;
    public String laddValue2;
    public String laddPrice3;
    public String laddValue3;
    public long priceInfoUpdateTime;
    /** As meterInfoState, for the price data. */
    public int priceInfoState = 1;
    public transient long priceInfoDue;

    /** The balance the gas company holds for an account meter (payMode 2). */
    public String balance = "0.00";
    /** Oldest first. */
    public List<Bill> bills = new ArrayList<>();

    /** CIS (华润) companies: money paid at the counter and not yet loaded onto the card, and the card's cap (m³). */
    public String cisAmtNoWrite = "0.00";
    public String cisWriteValueMax = "0";
    /** What the last CIS write (ud12_cis / ud36_cis) put on the card, booked by /api/cis/update, or null. */
    public transient BigDecimal cisWritten;
    /** VCC (港华) companies: gas bought and not yet transferred to the card (m³). */
    public String vccLimitAmount = "0";
    /** The VCC transfer reserved by prepay/request and not yet reported, or null. */
    public transient String vccReservedTradeNo;
    /** Loads written to the card so far (its BuyCount), as the card reports them. */
    public int cardBuyCount;
    /** Oldest first. */
    public List<Policy> policies = new ArrayList<>();

    /** The price steps, from laddPrice1/laddValue1 on, as far as both are given. */
    public List<Step> steps() {
        List<Step> steps = new ArrayList<>();
        String[][] pairs = {{laddPrice1, laddValue1}, {laddPrice2, laddValue2}, {laddPrice3, laddValue3}};
        for (String[] p : pairs) {
            if (p[0] == null || p[1] == null) {
                break;
            }
            steps.add(new Step(new BigDecimal(p[0]), new BigDecimal(p[1])));
        }
        return steps;
    }

    /** The step the cycle's use or purchases (ladderUseAmount) are in; the last step once all are used up. */
    public Step currentStep() {
        List<Step> steps = steps();
        BigDecimal used = new BigDecimal(ladderUseAmount);
        for (Step s : steps) {
            if (used.compareTo(s.upTo()) < 0) {
                return s;
            }
        }
        return steps.isEmpty() ? null : steps.get(steps.size() - 1);
    }

    /** The price now, "0.00" without any price. */
    public BigDecimal curPrice() {
        Step s = currentStep();
        return s == null ? new BigDecimal("0.00") : s.price();
    }

    /** What may still be bought in the current step (m³), 0 once the cycle's last step is used up. */
    public BigDecimal allowedAmount() {
        Step s = currentStep();
        if (s == null) {
            return BigDecimal.ZERO;
        }
        BigDecimal left = s.upTo().subtract(new BigDecimal(ladderUseAmount));
        return left.signum() > 0 ? left : BigDecimal.ZERO;
    }

    /** The unpaid bills, oldest first. */
    public List<Bill> unpaidBills() {
        return bills.stream().filter(b -> !b.paid()).toList();
    }

    /** Lets a reading or price query that was asked for arrive, once its time has come. */
    void settle(long now) {
        if (meterInfoState == 0 && now >= meterInfoDue) {
            meterInfoState = 1;
            meterInfoUpdateTime = now;
        }
        if (priceInfoState == 0 && now >= priceInfoDue) {
            priceInfoState = 1;
            priceInfoUpdateTime = now;
        }
    }
}
