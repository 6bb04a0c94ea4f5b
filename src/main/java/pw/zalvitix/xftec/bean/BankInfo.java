/*
 * Holds a bank card's number, bank name, holder name, ID number and reserved phone, all set
 * through its only constructor.
 */
package pw.zalvitix.xftec.bean;

import java.io.Serializable;

/**
 * 银行信息
 *
 */
public class BankInfo implements Serializable {
    private static final long serialVersionUID = 1L;
    public String bankNo;// 银行卡号
    public String bankName;// 银行名称
    public String name;// 姓名
    public String idNo;// 身份证号
    public String phone;// 银行预留手机号

    /**
     * The arguments are five Strings in field order, so swapping two of them still compiles.
     */
    public BankInfo(String bankNo, String bankName, String name, String idNo,
                    String phone) {
        this.bankNo = bankNo;
        this.bankName = bankName;
        this.name = name;
        this.idNo = idNo;
        this.phone = phone;
    }
}
