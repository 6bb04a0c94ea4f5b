package pw.zalvitix.xftec.bean;

import java.io.Serializable;

/**
 * 账单
 *
 */
public class BillInfo implements Serializable {
    private static final long serialVersionUID = 1L;
    public String accountNo;// 户号
    public String supplierId;// 企业ID
    public String supplierName;// 企业名称
    /**
     * Capitalised names such as BillNo and Money must match the server keys when filled by name,
     * so renaming them breaks parsing.
     */
    public String BillNo;// 账单号
    public String Money;// 应收账金额
    public String billDate;// 抄表日期
    public String ThisAmount;// 本次表度
    public String LastAmount;// 上次表度
    public String UseAmount;// 使用量

}
