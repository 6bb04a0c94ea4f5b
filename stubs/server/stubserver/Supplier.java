// Stand-in for the app's backend, which can't be had: a small working replacement that keeps its state in memory.
package stubserver;

/** A gas company; the fields and their JSON form are the app's SupplierInfo (bean/SupplierInfo.java). */
public final class Supplier {
    public String supplierId;
    public String name;
    public String city;
    /** Non-empty for a CIS ("华润") company. */
    public String orgNo;
    /** Non-empty for a VCC ("港华") company. */
    public String channelId;
    /** 2 = bank security (enesys). */
    public Integer systemType;
    /** Epoch milliseconds. */
    public Long createTime;
    /** "1" = enabled, "2" = disabled. */
    public String alipayUseState;
    public String wxpayUseState;
    /** "1"/"2" = no bank, or "PINGAN", "CCB", "RCB", "CCB%WX", "RCB%WX". */
    public String bankpayUseState;
}
