/*
 * Holds one order line: orderId links its order, objectId its item and listType its kind. listNum
 * is an int, while prices stay Strings.
 */
package pw.zalvitix.xftec.bean;

import java.io.Serializable;

/**
 * 工单明细
 *
 */
public class OrderItemInfo implements Serializable {
    private static final long serialVersionUID = 1L;
    public String id;
    public int listType;//明细类型：1=材料,2=安全服务
    public String orderId;//工单ID
    public String objectId;//明细ID
    public String listName;//明细名称
    public String unitPrice;//明细单价
    public int listNum;//明细数量
    public String totalCost;//明细费用
    public String createTime;
}
