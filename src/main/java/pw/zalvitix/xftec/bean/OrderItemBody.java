/*
 * Holds an order's cost breakdown as Strings, with the material and service line items kept in two
 * separate OrderItemInfo lists.
 */
package pw.zalvitix.xftec.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 服务列表
 *
 */
public class OrderItemBody implements Serializable {
    private static final long serialVersionUID = 1L;
    public String totalCost;
    public String materialTotalCost; // 材料费用
    public String otherCost;// 其它费用
    public String serviceTotalCost;// 服务费用
    public ArrayList<OrderItemInfo> materialList;
    public ArrayList<OrderItemInfo> serviceList;
}
