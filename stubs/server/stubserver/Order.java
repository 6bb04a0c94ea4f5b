// Stand-in for the app's backend, which can't be had: a small working replacement that keeps its state in memory.
package stubserver;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;

/**
 * A repair order as booked by a customer (/api/customer/repair/order/add). orderStatus as the app reads it:
 * 1 not serviced, 2 unpaid, 3 not evaluated, 4 done, 5 closed. The stand-in has no worker side, so orders move
 * from 1 to 2 (the worker's visit, with its items) only in the seed; the customer's side moves them on from there.
 */
public final class Order {
    public static final int NOT_SERVICED = 1;
    public static final int UNPAID = 2;
    public static final int NOT_EVALUATED = 3;
    public static final int DONE = 4;
    public static final int CLOSED = 5;

    /**
     * One line of the bill: listType 1 a material, 2 a service; objectId names it on the price list, whose name
     * and price (a plain decimal string) it keeps as they were when the worker added it.
     */
    public record Item(int listType, long objectId, String listName, String unitPrice, int listNum) {
        public static final int MATERIAL = 1;
        public static final int SERVICE = 2;

        public BigDecimal cost() {
            return new BigDecimal(unitPrice).multiply(BigDecimal.valueOf(listNum));
        }
    }

    public long id;
    public String orderNo;
    public long customerUserId;
    /** The worker booked from a worker page; null for an open request. */
    public Long workerUserId;
    /** The contact phone of an open request; null when a worker was booked. */
    public String orderCustomerPhone;
    public String supplierId;
    public String orderCustomerAddress;
    public String orderCustomerDesc;
    /** Epoch milliseconds. */
    public long serviceTime;
    public long createTime;
    public int orderStatus = NOT_SERVICED;
    /** The customer's photos/videos: paths relative to /api/public/download/. */
    public List<String> customerMedias;

    /** The worker's report of the visit (from status 2 on): where and when, what was done, photos. */
    public String orderWorkerAddress;
    public String orderWorkerDesc;
    /** Epoch milliseconds, or null before the visit. */
    public Long orderRepairTime;
    public List<String> workerMedias;
    /** The bill, empty before the visit. */
    public List<Item> items = new ArrayList<>();
    /** Money beyond the items, a plain decimal string. */
    public String otherCost = "0.00";

    /** Set by /api/pay/repair/pay: epoch ms, trade number, payway, money paid and points spent. */
    public Long orderPayTime;
    public String payTradeNo;
    public String payway;
    public String paidAmount;
    public int payIntegral;
    /** The customer's handwritten signature from the evaluation, a path relative to /api/public/download/. */
    public String customerSign;

    public BigDecimal cost(int listType) {
        return items.stream().filter(i -> i.listType() == listType).map(Item::cost)
                .reduce(BigDecimal.ZERO, BigDecimal::add).setScale(2, RoundingMode.HALF_UP);
    }

    /** Materials plus services plus the other cost. */
    public BigDecimal totalCost() {
        return cost(Item.MATERIAL).add(cost(Item.SERVICE)).add(new BigDecimal(otherCost))
                .setScale(2, RoundingMode.HALF_UP);
    }
}
