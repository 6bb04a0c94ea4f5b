/*
 * Holds one service order as received: customer and worker ids, addresses and descriptions, the
 * nested customer, worker and supplier records, cost and payment strings, and two media lists.
 * orderStatus is an int code, while every cost and time is a String.
 */
package pw.zalvitix.xftec.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class OrderInfo implements Serializable {
    private static final long serialVersionUID = 1L;
    public static final String STATUS_ALL = "";
    /**
     * Status filters are written as comma-separated orderStatus codes; this one joins codes 1 and
     * 2, and the next joins 3 and 4.
     */
    public static final String STATUS_UN_FINISH = "1,2";
    public static final String STATUS_FINISHED = "3,4";
    public static final String STATUS_CLOSED = "5";

    public String id;
    public String customerUserId;//客户ID
    public String workerUserId;//工人ID
    public String orderCustomerAddress; //客户地址
    public String orderWorkerAddress;// 完工地址
    public String orderCustomerDesc;//客户描述
    public String orderWorkerDesc;//工人描述
    public int orderType;
    public CustomerInfo customer;
    public WorkerInfo worker;
    public String supplierId;
    public String serviceTime;// 预计维修时间
    public int orderStatus;//订单状态：1=待维修,2=维修中,3=待支付,4=待评价,5=已完成
    public String orderNo;
    public String orderTotalCost;//总费用=材料费用+服务费用
    public String orderOtherCost;//其他费用
    public String orderPayTime;//支付时间
    public String orderPayStatus;//支付状态
    public String orderRepairTime;//维修时间
    public String createTime;
    public ArrayList<MediaInfo> customerMedias;// 客户图片
    public ArrayList<MediaInfo> worderMedias;// 完工图片
    public SupplierInfo supplier;
    public String mediaCustomerId;//客户图片的多媒体ID
    public String mediaWorkerId;// 完工图片多媒体ID
    public String orderServiceIds;// 服务ID列表
    public String orderMaterialIds;// 材料ID列表


}
