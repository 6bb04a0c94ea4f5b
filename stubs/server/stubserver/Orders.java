// Stand-in for the app's backend, which can't be had: a small working replacement that keeps its state in memory.
package stubserver;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The customer's repair orders (server.md §3.9, order part): list, detail, bill, cancel, evaluation, and paying
 * (/api/pay/repair/pay, with the points settings of §3.10). Orders are booked by {@link Repairs}.
 */
final class Orders {
    private static final Pattern PHOTO_PART = Pattern.compile("_fire_(\\d{1,4})");
    private static final Pattern WHOLE = Pattern.compile("\\d{1,9}");
    private static final Pattern MONEY = Pattern.compile("\\d{1,9}(\\.\\d+)?");
    /** The difference the app's float arithmetic may leave between amount and what is due. */
    private static final BigDecimal CENT = new BigDecimal("0.01");
    private static final String POINT_MAX = "POINT_MAX";
    private static final String POINT_RATE = "POINT_RATE";

    /** The app's OrderInfo; times are epoch ms as digit strings, money plain decimals. */
    private record OrderInfo(String id, String orderNo, String customerUserId, String workerUserId,
            String supplierId, String orderCustomerAddress, String orderCustomerDesc, String orderWorkerAddress,
            String orderWorkerDesc, int orderStatus, String orderTotalCost, String orderOtherCost, String serviceTime,
            String createTime, String orderRepairTime, String orderPayTime, List<Media> customerMedias,
            List<Media> worderMedias, OrderCustomer customer, OrderWorker worker, Supplier supplier) {
    }

    /** The part of the app's CustomerInfo an order carries. */
    private record OrderCustomer(String id, String realname, String phone, String headPic) {
    }

    /** The part of the app's WorkerInfo an order shows: card, stars, distance, phone to call. */
    private record OrderWorker(String id, String workerRealName, String workerNumber, String workerHeadPic,
            String workerStars, String workerOrderTimes, String phone, String latitude, String longitude,
            String supplierId) {
    }

    /** The app's OrderItemBody and OrderItemInfo. */
    private record OrderItems(String totalCost, String materialTotalCost, String serviceTotalCost, String otherCost,
            List<OrderItemInfo> materialList, List<OrderItemInfo> serviceList) {
    }

    private record OrderItemInfo(String id, int listType, String orderId, String objectId, String listName,
            String unitPrice, int listNum, String totalCost, String createTime) {
    }

    /** The app's PropInfo. */
    private record PropInfo(String propKey, String propValue) {
    }

    /** The app's WXResult body: what the app hands to WeChat to pay (appid "YUE" would mean already settled). */
    private record WXInfo(String tradeNo, WXBean appPayReqData) {
    }

    private record WXBean(String appid, String partnerid, String prepayid, String noncestr, String timestamp,
            String sign) {
    }

    /** The app's TradeInfo, sent as JSON text in a StringResult body for payway yue. */
    private record TradeInfo(String tradeNo, String tradeType, String customerId, String tradeAmount, int state,
            long createTime, String tradeDesc) {
    }

    private final Store store;
    private long nextTrade = 1;

    private Orders(GasServer server) {
        this.store = server.store();
    }

    static void register(GasServer s) {
        Orders o = new Orders(s);
        s.route("/api/repair/order/order/list", false, o::list);
        s.route("/api/repair/order/order/detail", false, c -> o.info(o.own(c)));
        s.route("/api/repair/order/order/detaillist", false, c -> o.items(o.own(c)));
        s.route("/api/customer/repair/order/cancel", false, o::cancel);
        s.route("/api/customer/repair/evaluate/add", false, o::evaluate);
        s.route("/api/pay/repair/pay", false, o::pay);
        for (String key : o.store.propKeys()) {
            s.route("/api/public/basic/props/" + key, true, c -> new PropInfo(key, o.store.prop(key)));
        }
    }

    /**
     * Body: [OrderInfo], one page of the caller's orders whose status is in the comma list orderState (all for
     * an empty one), newest first.
     */
    private Object list(Call c) throws ApiError {
        String states = c.param("orderState");
        Set<Integer> wanted = new HashSet<>();
        if (states != null && !states.isBlank()) {
            for (String state : states.split(",")) {
                String t = state.trim();
                if (!t.matches("[1-5]")) {
                    throw ApiError.badParam("orderState");
                }
                wanted.add(Integer.parseInt(t));
            }
        }
        List<Order> found = store.orders(c.user().id).stream()
                .filter(o -> wanted.isEmpty() || wanted.contains(o.orderStatus)).toList();
        return GasAccounts.page(found, c).stream().map(this::info).toList();
    }

    /** Closes an order the worker has not served yet. The app keeps the typed reason to itself. No body. */
    private Object cancel(Call c) throws ApiError {
        Order o = own(c);
        if (o.orderStatus != Order.NOT_SERVICED) {
            throw new ApiError("EE008", "订单已服务，不能取消");
        }
        o.orderStatus = Order.CLOSED;
        Worker w = o.workerUserId == null ? null : store.worker(o.workerUserId);
        if (w != null && w.workerOrderTimes > 0) {
            w.workerOrderTimes--;
        }
        return null;
    }

    /**
     * Evaluates a paid order (loopj: multipart with photos _fire_0… and the signature handsign, else urlencoded):
     * evaluateSynthesis, evaluatePro, evaluateLinkup, evaluateTime (0–5), evaluateBody, workerUserId (the order's
     * worker), orderId. The comment goes to the worker (their detail shows it and their averages count it) and
     * the order is done. No body.
     */
    private Object evaluate(Call c) throws ApiError {
        Order o = own(c);
        if (o.orderStatus != Order.NOT_EVALUATED) {
            throw new ApiError("EE008", o.orderStatus == Order.DONE ? "该订单已评价" : "订单未付款，不能评价");
        }
        Worker w = o.workerUserId == null ? null : store.worker(o.workerUserId);
        if (w == null || !String.valueOf(w.id).equals(c.required("workerUserId").trim())) {
            throw ApiError.badParam("workerUserId");
        }
        int synthesis = score(c, "evaluateSynthesis");
        int pro = score(c, "evaluatePro");
        int linkup = score(c, "evaluateLinkup");
        int time = score(c, "evaluateTime");
        String body = c.required("evaluateBody").trim();
        List<String> photos = c.files().stream()
                .filter(f -> PHOTO_PART.matcher(f.name()).matches())
                .sorted(Comparator.comparingInt(f -> photoIndex(f.name())))
                .map(f -> store.addFile(f.filename(), f.data()))
                .toList();
        Call.Upload sign = c.file("handsign");
        if (sign != null) {
            o.customerSign = store.addFile(sign.filename(), sign.data());
        }
        w.comments.add(new Worker.Comment(c.user().id, System.currentTimeMillis(), synthesis, pro, linkup, time, body,
                photos));
        o.orderStatus = Order.DONE;
        return null;
    }

    /**
     * Pays an unpaid order: orderId, payway (yue, wxpay, alipay), amount (what the app thinks is left after the
     * points), integral (points to spend, worth integral / POINT_RATE yuan, at most POINT_MAX yuan). yue settles at
     * once: the points are spent, the balance pays the rest and the order waits for its evaluation. wxpay and
     * alipay only start a payment (a WXResult with the prepay data; an order string with out_trade_no third): the
     * providers can't be had, so no paid notice ever comes and the order stays unpaid.
     */
    private Object pay(Call c) throws ApiError {
        Customer who = c.user();
        Order o = own(c);
        if (o.orderStatus != Order.UNPAID) {
            throw new ApiError("EE008", "该订单不是待付款订单");
        }
        String payway = c.required("payway").trim();
        if (!payway.equals("yue") && !payway.equals("wxpay") && !payway.equals("alipay")) {
            throw ApiError.badParam("payway");
        }
        String amountText = c.required("amount").trim();
        String integralText = c.param("integral") == null || c.param("integral").isBlank() ? "0"
                : c.param("integral").trim();
        if (!MONEY.matcher(amountText).matches()) {
            throw ApiError.badParam("amount");
        }
        if (!WHOLE.matcher(integralText).matches()) {
            throw ApiError.badParam("integral");
        }
        int integral = Integer.parseInt(integralText);
        BigDecimal total = o.totalCost();
        BigDecimal byPoints = BigDecimal.ZERO.setScale(2);
        if (integral > 0) {
            if (integral > Integer.parseInt(who.bonusPoints)) {
                throw new ApiError("EE009", "积分不足");
            }
            byPoints = BigDecimal.valueOf(integral).divide(new BigDecimal(propValue(POINT_RATE)), 2,
                    RoundingMode.DOWN);
            if (byPoints.compareTo(new BigDecimal(propValue(POINT_MAX))) > 0) {
                throw new ApiError("EE009", "积分抵扣超过上限");
            }
            if (byPoints.compareTo(total) > 0) {
                throw new ApiError("EE009", "积分抵扣超过订单金额");
            }
        }
        BigDecimal due = total.subtract(byPoints);
        BigDecimal amount = new BigDecimal(amountText);
        if (amount.compareTo(total.add(CENT)) > 0) {
            throw ApiError.badParam("amount");
        }
        if (payway.equals("yue")) {
            BigDecimal balance = new BigDecimal(who.balance);
            if (balance.compareTo(due) < 0) {
                throw new ApiError("EE010", "余额不足");
            }
            who.balance = balance.subtract(due).setScale(2, RoundingMode.HALF_UP).toPlainString();
        }
        String tradeNo = new SimpleDateFormat("'T'yyyyMMddHHmmss", Locale.ROOT).format(new Date())
                + String.format("%04d", nextTrade++);
        String desc = "维修费(" + o.orderNo + ")";
        if (payway.equals("yue")) {
            if (due.signum() > 0) {
                store.addWalletEntry(who.id, "repair_pay", desc, 2, due.toPlainString());
            }
            if (integral > 0) {
                who.bonusPoints = String.valueOf(Integer.parseInt(who.bonusPoints) - integral);
                store.addPoints(who.id, "维修付款抵扣", 0, "goods/points.png", integral);
            }
            o.orderStatus = Order.NOT_EVALUATED;
            o.orderPayTime = System.currentTimeMillis();
            o.payTradeNo = tradeNo;
            o.payway = payway;
            o.paidAmount = due.toPlainString();
            o.payIntegral = integral;
        }
        return switch (payway) {
            case "yue" -> GasServer.GSON.toJson(new TradeInfo(tradeNo, "repair_pay", String.valueOf(who.id),
                    due.toPlainString(), 12, o.orderPayTime, desc));
            case "wxpay" -> new WXInfo(tradeNo, new WXBean("wx0000000000000000", "1900000000", "wx" + tradeNo,
                    Long.toHexString(System.nanoTime()), String.valueOf(System.currentTimeMillis() / 1000), "stub"));
            default -> "partner=\"stub\"&seller_id=\"stub\"&out_trade_no=\"" + tradeNo + "\"&subject=\"" + desc
                    + "\"&body=\"" + desc + "\"&total_fee=\"" + due.toPlainString()
                    + "\"&service=\"mobile.securitypay.pay\"&payment_type=\"1\"&_input_charset=\"utf-8\""
                    + "&sign=\"stub\"&sign_type=\"RSA\"";
        };
    }

    private OrderInfo info(Order o) {
        Customer by = store.customer(o.customerUserId);
        Worker w = o.workerUserId == null ? null : store.worker(o.workerUserId);
        return new OrderInfo(String.valueOf(o.id), o.orderNo, String.valueOf(o.customerUserId),
                w == null ? null : String.valueOf(w.id), o.supplierId, o.orderCustomerAddress, o.orderCustomerDesc,
                o.orderWorkerAddress, o.orderWorkerDesc, o.orderStatus, o.totalCost().toPlainString(), o.otherCost,
                String.valueOf(o.serviceTime), String.valueOf(o.createTime), time(o.orderRepairTime),
                time(o.orderPayTime), Media.of(o.customerMedias), Media.of(o.workerMedias),
                by == null ? null : new OrderCustomer(String.valueOf(by.id), by.realname, by.phone, by.headPic),
                w == null ? null : new OrderWorker(String.valueOf(w.id), w.workerRealName, w.workerNumber,
                        w.workerHeadPic, String.valueOf(w.workerStars), String.valueOf(w.workerOrderTimes), w.phone,
                        String.valueOf(w.latitude), String.valueOf(w.longitude), w.supplierId),
                store.supplier(o.supplierId));
    }

    /** Body: OrderItemBody, the bill split into materials and services (empty lists before the visit). */
    private OrderItems items(Order o) {
        List<OrderItemInfo> materials = new ArrayList<>();
        List<OrderItemInfo> services = new ArrayList<>();
        for (int n = 0; n < o.items.size(); n++) {
            Order.Item i = o.items.get(n);
            OrderItemInfo info = new OrderItemInfo(o.id + "-" + (n + 1), i.listType(), String.valueOf(o.id),
                    String.valueOf(i.objectId()), i.listName(), i.unitPrice(), i.listNum(),
                    i.cost().setScale(2, RoundingMode.HALF_UP).toPlainString(),
                    String.valueOf(o.orderRepairTime != null ? o.orderRepairTime : o.createTime));
            (i.listType() == Order.Item.MATERIAL ? materials : services).add(info);
        }
        return new OrderItems(o.totalCost().toPlainString(), o.cost(Order.Item.MATERIAL).toPlainString(),
                o.cost(Order.Item.SERVICE).toPlainString(), o.otherCost, materials, services);
    }

    /** The caller's order named by orderId. */
    private Order own(Call c) throws ApiError {
        String id = c.required("orderId").trim();
        Order o = WHOLE.matcher(id).matches() ? store.order(c.user().id, Long.parseLong(id)) : null;
        if (o == null) {
            throw ApiError.badParam("orderId");
        }
        return o;
    }

    /** A points setting as a positive number. */
    private String propValue(String key) throws ApiError {
        String v = store.prop(key);
        if (v == null || !MONEY.matcher(v).matches() || new BigDecimal(v).signum() <= 0) {
            throw new ApiError("E0500", "积分抵扣未配置：" + key);
        }
        return v;
    }

    private static String time(Long ms) {
        return ms == null ? null : String.valueOf(ms);
    }

    /** A required score from 0 to 5. */
    private static int score(Call c, String name) throws ApiError {
        String v = c.required(name).trim();
        if (!v.matches("[0-5]")) {
            throw ApiError.badParam(name);
        }
        return Integer.parseInt(v);
    }

    private static int photoIndex(String part) {
        Matcher m = PHOTO_PART.matcher(part);
        return m.matches() ? Integer.parseInt(m.group(1)) : 0;
    }
}
