/*
 * Holds one selectable payment option: a resId int, type and name strings, and a mutable checked
 * flag.
 */
package pw.zalvitix.xftec.bean;

/**
 * 支付方式
 *
 */
public class PayType {
    public int resId;
    public String type;
    public String name;
    public boolean checked;

    public PayType(int resId, String type, String name, boolean checked) {
        this.resId = resId;
        this.type = type;
        this.name = name;
        this.checked = checked;
    }
}
