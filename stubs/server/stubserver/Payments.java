// Stand-in for the app's backend, which can't be had: a small working replacement that keeps its state in memory.
package stubserver;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HexFormat;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.regex.Pattern;

/**
 * Payments without an IC card (server.md §3.2 wallet, §3.6): the wallet ledger and top-ups, remote money meter,
 * account meter and gas-volume meter recharges, bill payments, PingAn (ID card, cashier), and the trade status.
 * Billing services can't be had and never confirm a payment, so only payway yue (the wallet) settles: at once,
 * with a ledger row, the trade paid and the recharge applied. wxpay, alipay and pingan answer what the app hands
 * to the provider, and those trades stay unpaid. {@link #start} and {@link #paid} also serve the IC-card recharges
 * (Trade.IC_RECHARGE, payways ccb and zhiepay008), whose endpoints are not here.
 */
final class Payments {
    private static final Pattern MONEY = Pattern.compile("\\d{1,9}(\\.\\d{1,9})?");
    private static final BigDecimal MAX_AMOUNT = new BigDecimal("50000");
    /** The difference the app's float arithmetic may leave in amount = gasamount × price. */
    private static final BigDecimal CENT = new BigDecimal("0.01");
    /** Mainland ID card number: 17 digits and a digit or X. */
    private static final Pattern ID_CARD = Pattern.compile("\\d{17}[\\dXx]");
    private static final Pattern PHONE = Pattern.compile("1\\d{10}");
    private static final String HTML = "text/html;charset=UTF-8";
    private static final String CASHIER = "/api/pingan/cashier";
    private static final String DEPOSIT = "/api/pingan/deposit";
    /** Where the app is sent for PingAn pages; any of its hosts reaches this server. */
    private static final String PAGE_BASE = "http://app.gaspay.example:8080/app-api";
    private static final String WX_APPID = "wx8a3f52c1d96e0b47";
    private static final String WX_PARTNER = "1487652310";
    private static final String ALI_PARTNER = "2088102176839021";
    private static final SecureRandom RANDOM = new SecureRandom();
    private static final Set<String> PAYWAYS = Set.of("yue", "wxpay", "alipay", "pingan", "ccb", "zhiepay008");

    /** The app's TradeInfo: a history row, or JSON text in a StringResult body. */
    record TradeInfo(String tradeNo, String tradeType, String customerId, String supplierId, String accountNo,
            String tradeAmount, Integer state, Long createTime, String billNo, String data, String tradeDesc) {
    }

    /** The app's Trade (Gson from JSON text, or a 圈存 list row); state 1 = paid, 0 not. */
    record TradeBean(String tradeNo, String tradeType, String customerId, String accountNo, String tradeDevice,
            BigDecimal tradePrice, String tradePaytype, BigDecimal tradeGasAmount, BigDecimal tradeAmount,
            Integer state, String deviceNo, String supplierId, String prepayTime, BigDecimal tradePayedAmount,
            String tradePayedInfo, Long tradePayedTime, Long createTime, Integer settleState, String tradeCustom,
            String outTradeNo, String billNo, String tradeDesc) {
    }

    /** The price data the money card screens read from Trade.tradeCustom (JSON text). */
    private record TradeCustom(String rechargeAmt, String newChangeDate, String newPrice, String newSubInterval,
            String priceVersion, String billingCycle) {
    }

    /** The app's AccountDetailInfo: a wallet movement, type 1 in, 2 out. */
    private record AccountDetailInfo(String balanceId, String customerUserId, String createTime, String tradeType,
            String tradeDesc, String state, Integer type, String amount) {
    }

    private record AccountDetailBody(List<AccountDetailInfo> list) {
    }

    /** The app's WXResult body: what it hands to WeChat (appid "YUE" would mean already settled: never here). */
    private record WXInfo(String tradeNo, WXBean appPayReqData) {
    }

    private record WXBean(String appid, String partnerid, String prepayid, String noncestr, String timestamp,
            String sign) {
    }

    /** What CongZiAct reads from a PingAn answer (JSON text). */
    private record CashierInfo(String tradeNo, String url) {
    }

    private final Store store;
    private final GasBook book;

    private Payments(GasServer server) {
        this.store = server.store();
        this.book = store.gas();
    }

    static void register(GasServer s) {
        Payments p = new Payments(s);
        s.route("/api/customer/account/list", false, p::ledger);
        s.route("/api/pay/account/recharge", false, p::topUp);
        s.route("/api/pay/meter/money/recharge", false, p::moneyRecharge);
        s.route("/api/pay/meter/meterRecharge", false, p::accountRecharge);
        s.route("/api/pay/meter/amount/recharge", false, p::gasRecharge);
        s.route("/api/pay/bill/pay", false, p::billPay);
        s.route("/api/pingan/meter/meterRecharge", false, p::pingAnRecharge);
        s.route("/api/pay/trade", false, p::trade);
        s.route("/api/customer/updateIdCard", false, p::idCard);
        s.route("/api/pingan/deposit/queryNewUserFlag", false, p::depositUrl);
        s.route(CASHIER, true, p::cashierPage);
        s.route(DEPOSIT, true, p::depositPage);
    }

    /** Body: {"list":[AccountDetailInfo]}, one page of the caller's wallet movements, newest first. */
    private Object ledger(Call c) throws ApiError {
        return new AccountDetailBody(GasAccounts.page(store.walletEntries(c.user().id), c).stream()
                .map(e -> new AccountDetailInfo(String.valueOf(e.id()), String.valueOf(e.customerId()),
                        String.valueOf(e.createTime()), e.tradeType(), e.tradeDesc(), "1", e.type(), e.amount()))
                .toList());
    }

    /** Tops up the wallet: payway wxpay or alipay (the wallet can't pay itself), amount. */
    private Object topUp(Call c) throws ApiError {
        String payway = c.required("payway").trim();
        if (payway.equals("yue")) {
            throw new ApiError("EE008", "账户余额充值不能使用余额支付");
        }
        if (!payway.equals("wxpay") && !payway.equals("alipay")) {
            throw ApiError.badParam("payway");
        }
        Trade t = new Trade();
        t.customerId = c.user().id;
        t.tradeType = Trade.ACCOUNT_RECHARGE;
        t.tradeDesc = "账户余额充值";
        t.amount = amount(c, "amount");
        return start(store, c.user(), t, payway, null);
    }

    /** Money onto a remote money meter (payMode 1, 6): supplierId, accountNo, payway, amount. */
    private Object moneyRecharge(Call c) throws ApiError {
        GasAccount a = rechargeable(c, 1, 6);
        String payway = payway(c, a);
        Trade t = GasAccounts.newTrade(c.user(), a, Trade.MONEY_RECHARGE, "燃气充值(" + a.accountNo + ")");
        t.amount = amount(c, "amount");
        return start(store, c.user(), t, payway, a);
    }

    /** Money onto an account meter's balance (payMode 2), which then pays the unpaid bills it covers. */
    private Object accountRecharge(Call c) throws ApiError {
        GasAccount a = rechargeable(c, 2);
        String payway = payway(c, a);
        Trade t = GasAccounts.newTrade(c.user(), a, Trade.METER_RECHARGE, "燃气费预存(" + a.accountNo + ")");
        t.amount = amount(c, "amount");
        return start(store, c.user(), t, payway, a);
    }

    /**
     * Gas onto a gas-volume meter (payMode 7): gasamount (m³, at most what the current price step allows), price
     * (the current price), amount (gasamount × price; what is charged is that product to the cent).
     */
    private Object gasRecharge(Call c) throws ApiError {
        GasAccount a = rechargeable(c, 7);
        String payway = payway(c, a);
        BigDecimal gas = positive(c, "gasamount");
        BigDecimal price = positive(c, "price");
        if (price.compareTo(a.curPrice()) != 0) {
            throw new ApiError("EE008", "气价已调整，请重新查询当前气价");
        }
        if (gas.compareTo(a.allowedAmount()) > 0) {
            throw new ApiError("EE008", "超过当前阶梯可购气量" + a.allowedAmount().toPlainString() + "方");
        }
        BigDecimal due = gas.multiply(price).setScale(2, RoundingMode.HALF_UP);
        if (positive(c, "amount").subtract(due).abs().compareTo(CENT) > 0) {
            throw ApiError.badParam("amount");
        }
        Trade t = GasAccounts.newTrade(c.user(), a, Trade.AMOUNT_RECHARGE, "购气(" + a.accountNo + ")");
        t.amount = GasAccounts.money(due);
        t.gasAmount = gas.stripTrailingZeros().toPlainString();
        t.price = GasAccounts.money(price);
        return start(store, c.user(), t, payway, a);
    }

    /** Pays one unpaid bill of the account: billNo, amount (its Money), payway wxpay, alipay or yue. */
    private Object billPay(Call c) throws ApiError {
        GasAccount a = GasAccounts.own(c, store).account();
        String payway = payway(c, a);
        String billNo = c.required("billNo").trim();
        GasAccount.Bill bill = a.unpaidBills().stream().filter(b -> b.billNo.equals(billNo)).findFirst()
                .orElseThrow(() -> new ApiError("EE008", "账单不存在或已缴清"));
        if (new BigDecimal(amount(c, "amount")).compareTo(new BigDecimal(bill.money)) != 0) {
            throw ApiError.badParam("amount");
        }
        Trade t = GasAccounts.newTrade(c.user(), a, Trade.BILL_PAY, "燃气费(" + billNo.substring(0, 6) + ")");
        t.amount = GasAccounts.money(new BigDecimal(bill.money));
        t.billNo = billNo;
        return start(store, c.user(), t, payway, a);
    }

    /**
     * A recharge through PingAn's cashier (companies with bankpayUseState PINGAN): payway pingan, amount, for a
     * remote money meter or an account meter. Body: JSON text {"tradeNo","url"}, the cashier page, which can't
     * take the money: the trade stays unpaid.
     */
    private Object pingAnRecharge(Call c) throws ApiError {
        GasAccount a = rechargeable(c, 1, 2, 6);
        if (!"pingan".equals(c.required("payway").trim())) {
            throw ApiError.badParam("payway");
        }
        if (!"PINGAN".equalsIgnoreCase(store.supplier(a.supplierId).bankpayUseState)) {
            throw new ApiError("EE008", "该燃气公司未开通平安银行支付");
        }
        Trade t = a.payMode == 2
                ? GasAccounts.newTrade(c.user(), a, Trade.METER_RECHARGE, "燃气费预存(" + a.accountNo + ")")
                : GasAccounts.newTrade(c.user(), a, Trade.MONEY_RECHARGE, "燃气充值(" + a.accountNo + ")");
        t.amount = amount(c, "amount");
        return start(store, c.user(), t, "pingan", a);
    }

    /** Body: JSON text Trade, the caller's trade tradeNo (state 1 once paid). */
    private Object trade(Call c) throws ApiError {
        Trade t = book.trade(c.required("tradeNo").trim());
        if (t == null || t.customerId != c.user().id) {
            throw new ApiError("EE008", "交易不存在");
        }
        GasAccount a = t.supplierId == null ? null : book.account(t.supplierId, t.accountNo);
        return GasServer.GSON.toJson(tradeBean(t, a));
    }

    /**
     * Completes the caller's ID card before the PingAn deposit: name and id become idcardName and idcard (what
     * the app checks); address and phone (the phone the bank has, not the login) are kept with them.
     */
    private Object idCard(Call c) throws ApiError {
        String name = c.required("name").trim();
        String id = c.required("id").trim().toUpperCase(Locale.ROOT);
        String address = c.required("address").trim();
        String phone = c.required("phone").trim();
        if (!ID_CARD.matcher(id).matches()) {
            throw new ApiError("EE008", "身份证号格式不正确");
        }
        if (!PHONE.matcher(phone).matches()) {
            throw ApiError.badParam("phone");
        }
        c.user().idcardName = name;
        c.user().idcard = id;
        book.putIdCard(c.user().id, new GasBook.IdCard(name, id, address, phone));
        return null;
    }

    /**
     * Body: the URL of PingAn's deposit page for the account (plain, no %-escapes: one caller URL-decodes it, the
     * other does not). Only PINGAN companies, and only once the ID card is complete.
     */
    private Object depositUrl(Call c) throws ApiError {
        GasAccount a = GasAccounts.own(c, store).account();
        if (!"PINGAN".equalsIgnoreCase(store.supplier(a.supplierId).bankpayUseState)) {
            throw new ApiError("EE008", "对不起，您所在地区未开放此活动！");
        }
        Customer who = c.user();
        if (who.idcard == null || who.idcard.isEmpty() || who.idcardName == null || who.idcardName.isEmpty()) {
            throw new ApiError("EE008", "参加此活动需补全身份证信息");
        }
        return PAGE_BASE + DEPOSIT + "?supplierId=" + a.supplierId + "&accountNo=" + a.accountNo + "&customerId="
                + who.id;
    }

    /** PingAn's cashier for a pingan trade (a WebView page, no login): it can't take money, so it says so. */
    private Object cashierPage(Call c) {
        String tradeNo = GasAccounts.given(c, "tradeNo");
        Trade t = tradeNo == null ? null : book.trade(tradeNo);
        String body = t == null || !"pingan".equals(t.payway) ? "<p>订单不存在。</p>"
                : "<p>订单号：" + t.tradeNo + "</p><p>金额：" + t.amount + " 元</p><p>" + escape(t.tradeDesc)
                        + "</p><p>平安银行收银台暂时无法连接，本订单未支付。</p>";
        return page("平安银行收银台", body);
    }

    /** PingAn's deposit campaign page (no login). */
    private Object depositPage(Call c) {
        String accountNo = GasAccounts.given(c, "accountNo");
        return page("平安银行", "<p>新客户存款活动</p><p>户号：" + escape(accountNo == null ? "" : accountNo)
                + "</p><p>平安银行服务暂时无法连接，请稍后再试。</p>");
    }

    /**
     * Keeps the trade (its payer, type, account, amounts and description filled in) and answers its payway's
     * shape: yue pays from the wallet at once (EE010 when it is short) and answers JSON text TradeInfo; wxpay a
     * WXResult body; alipay an order string whose third pair is out_trade_no; pingan JSON text {"tradeNo","url"};
     * ccb JSON text TradeInfo; zhiepay008 JSON text TradeInfo whose data is what the app hands to the 智e付 app.
     * Only yue's trade is paid; the others stay unpaid (11 a bill, 31 an IC purchase, 21 other recharges).
     */
    static Object start(Store store, Customer who, Trade t, String payway, GasAccount a) throws ApiError {
        if (!PAYWAYS.contains(payway)) {
            throw ApiError.badParam("payway");
        }
        t.payway = payway;
        t.state = switch (t.tradeType) {
            case Trade.BILL_PAY -> 11;
            case Trade.IC_RECHARGE -> 31;
            default -> 21;
        };
        if (payway.equals("yue")) {
            BigDecimal balance = new BigDecimal(who.balance);
            BigDecimal due = new BigDecimal(t.amount);
            if (balance.compareTo(due) < 0) {
                throw new ApiError("EE010", "余额不足");
            }
            who.balance = GasAccounts.money(balance.subtract(due));
            store.addWalletEntry(who.id, t.tradeType, t.tradeDesc, 2, t.amount);
        }
        store.gas().addTrade(t);
        if (payway.equals("yue")) {
            paid(store, t, who, a);
        }
        return switch (payway) {
            case "yue", "ccb" -> GasServer.GSON.toJson(tradeInfo(t));
            case "zhiepay008" -> GasServer.GSON.toJson(tradeInfo(t, "csiipay://pay?orderNo=" + t.tradeNo + "&amount="
                    + t.amount + "&merchantId=" + t.supplierId + "&notifyUrl=" + PAGE_BASE + "/api/rcbank/notify"));
            case "wxpay" -> wxPay(t);
            case "alipay" -> "partner=\"" + ALI_PARTNER + "\"&seller_id=\"pay@gas.example\""
                    + "&out_trade_no=\"" + t.tradeNo + "\"&subject=\"" + t.tradeDesc + "\"&body=\"" + t.tradeDesc
                    + "\"&total_fee=\"" + t.amount + "\"&notify_url=\"" + PAGE_BASE + "/api/pay/alipay/notify\""
                    + "&service=\"mobile.securitypay.pay\"&payment_type=\"1\"&_input_charset=\"utf-8\""
                    + "&it_b_pay=\"30m\"&sign=\"" + sign(t.tradeNo + t.amount) + "\"&sign_type=\"RSA\"";
            default -> GasServer.GSON.toJson(new CashierInfo(t.tradeNo, // pingan
                    PAGE_BASE + CASHIER + "?tradeNo=" + t.tradeNo));
        };
    }

    /**
     * Marks the trade paid and applies it: a wallet top-up to the wallet (with its ledger row), money to a
     * remote meter, money to an account meter's balance (which then pays the oldest bills it covers), gas to a
     * gas-volume meter, a bill payment to its bill; an IC purchase waits for its card write (32), its gas counted
     * on the price ladder.
     */
    static void paid(Store store, Trade t, Customer who, GasAccount a) {
        long now = System.currentTimeMillis();
        t.payTime = now;
        t.state = switch (t.tradeType) {
            case Trade.BILL_PAY -> 12;
            case Trade.IC_RECHARGE -> 32;
            default -> 22;
        };
        BigDecimal amount = new BigDecimal(t.amount);
        switch (t.tradeType) {
            case Trade.ACCOUNT_RECHARGE -> {
                who.balance = GasAccounts.money(new BigDecimal(who.balance).add(amount));
                store.addWalletEntry(who.id, t.tradeType, t.tradeDesc, 1, t.amount);
            }
            case Trade.MONEY_RECHARGE -> a.surplusMoney = GasAccounts.money(new BigDecimal(a.surplusMoney).add(amount));
            case Trade.METER_RECHARGE -> {
                BigDecimal balance = new BigDecimal(a.balance).add(amount);
                for (GasAccount.Bill b : a.unpaidBills()) {
                    BigDecimal money = new BigDecimal(b.money);
                    if (balance.compareTo(money) < 0) {
                        break;
                    }
                    b.balanceBefore = GasAccounts.money(balance);
                    balance = balance.subtract(money);
                    b.balanceAfter = GasAccounts.money(balance);
                    b.paidTime = now;
                }
                a.balance = GasAccounts.money(balance);
            }
            case Trade.AMOUNT_RECHARGE -> {
                BigDecimal gas = new BigDecimal(t.gasAmount);
                a.surplusAmount = GasAccounts.money(new BigDecimal(a.surplusAmount).add(gas));
                a.ladderUseAmount = GasAccounts.money(new BigDecimal(a.ladderUseAmount).add(gas));
            }
            case Trade.IC_RECHARGE -> a.ladderUseAmount = GasAccounts.money(new BigDecimal(a.ladderUseAmount)
                    .add(new BigDecimal(t.gasAmount)));
            case Trade.BILL_PAY -> a.bills.stream().filter(b -> b.billNo.equals(t.billNo)).forEach(b -> {
                b.paidTime = now;
                b.payTradeNo = t.tradeNo;
            });
            default -> throw new IllegalStateException("can't apply " + t.tradeType);
        }
    }

    /** A WeChat prepay order as the app hands it to WeChat, signed the way WeChat's app pay signs. */
    private static WXInfo wxPay(Trade t) {
        SimpleDateFormat f = new SimpleDateFormat("yyyyMMddHHmmss", Locale.ROOT);
        f.setTimeZone(TimeZone.getTimeZone(GasBook.ZONE));
        byte[] bytes = new byte[16];
        RANDOM.nextBytes(bytes);
        String nonce = HexFormat.of().formatHex(bytes);
        RANDOM.nextBytes(bytes);
        String prepayId = "wx" + f.format(new Date(t.createTime)) + HexFormat.of().formatHex(bytes).substring(0, 22);
        String timestamp = String.valueOf(t.createTime / 1000);
        Map<String, String> signed = new TreeMap<>(Map.of("appid", WX_APPID, "partnerid", WX_PARTNER, "prepayid",
                prepayId, "noncestr", nonce, "timestamp", timestamp, "package", "Sign=WXPay"));
        StringBuilder text = new StringBuilder();
        signed.forEach((k, v) -> text.append(k).append('=').append(v).append('&'));
        return new WXInfo(t.tradeNo, new WXBean(WX_APPID, WX_PARTNER, prepayId, nonce, timestamp,
                sign(text.append("key=stubserver").toString())));
    }

    /** The caller's account, of one of these payModes, with a working meter and fewer than 3 recharges today. */
    private GasAccount rechargeable(Call c, int... payModes) throws ApiError {
        GasAccount a = GasAccounts.own(c, store).account();
        boolean allowed = false;
        for (int m : payModes) {
            allowed |= a.payMode == m;
        }
        if (!allowed) {
            throw new ApiError("EE008", "该户号不支持此充值方式");
        }
        if (a.meterState != 1) {
            throw new ApiError("EE008", "对不起！该户号表具已暂停无法充值！");
        }
        if (a.payMode != 2 && book.todaysRecharges(a) >= 3) {
            throw new ApiError("EE008", "对不起！该户号今天已充值三次，请明天再继续充值！");
        }
        return a;
    }

    /** payway for the account's company: wxpay or alipay when the company takes it, or yue. */
    private String payway(Call c, GasAccount a) throws ApiError {
        String payway = c.required("payway").trim();
        Supplier s = store.supplier(a.supplierId);
        boolean ok = switch (payway) {
            case "yue" -> true;
            case "wxpay" -> "1".equals(s.wxpayUseState);
            case "alipay" -> "1".equals(s.alipayUseState);
            default -> false;
        };
        if (!ok) {
            throw ApiError.badParam("payway");
        }
        return payway;
    }

    static TradeInfo tradeInfo(Trade t) {
        return tradeInfo(t, null);
    }

    private static TradeInfo tradeInfo(Trade t, String data) {
        return new TradeInfo(t.tradeNo, t.tradeType, String.valueOf(t.customerId), t.supplierId, t.accountNo,
                t.amount, t.state, t.createTime, t.billNo, data, t.tradeDesc);
    }

    /** The trade as the app's Trade; tradeCustom carries the account's price steps when it has three. */
    static TradeBean tradeBean(Trade t, GasAccount a) {
        String custom = null;
        if (a != null && a.steps().size() >= 3) {
            List<GasAccount.Step> steps = a.steps();
            StringBuilder prices = new StringBuilder();
            StringBuilder intervals = new StringBuilder();
            BigDecimal from = BigDecimal.ZERO;
            for (GasAccount.Step s : steps) {
                prices.append(prices.length() == 0 ? "" : ";").append(GasAccounts.money(s.price()));
                intervals.append(intervals.length() == 0 ? "" : ";").append(from.toPlainString()).append(',')
                        .append(s.upTo().toPlainString());
                from = s.upTo();
            }
            String start = a.priceStartDatetime == null ? "" : a.priceStartDatetime.replaceAll("\\D", "");
            custom = GasServer.GSON.toJson(new TradeCustom(t.amount, "000" + start, prices.toString(),
                    intervals.toString(), a.priceVer, a.priceCycle));
        }
        boolean paid = t.paid();
        return new TradeBean(t.tradeNo, t.tradeType, String.valueOf(t.customerId), t.accountNo, "APP",
                new BigDecimal(t.price), t.payway, new BigDecimal(t.gasAmount), new BigDecimal(t.amount),
                paid ? 1 : 0, null, t.supplierId, t.prepayTime, paid ? new BigDecimal(t.amount) : null,
                paid ? t.payway : null, t.payTime, t.createTime, 0, custom, t.outTradeNo, t.billNo, t.tradeDesc);
    }

    /** A positive amount of money, at most two decimals; answered with two. */
    private static String amount(Call c, String name) throws ApiError {
        BigDecimal v = positive(c, name);
        if (v.stripTrailingZeros().scale() > 2 || v.compareTo(MAX_AMOUNT) > 0) {
            throw ApiError.badParam(name);
        }
        return GasAccounts.money(v);
    }

    private static BigDecimal positive(Call c, String name) throws ApiError {
        String v = c.required(name).trim();
        if (!MONEY.matcher(v).matches() || new BigDecimal(v).signum() <= 0) {
            throw ApiError.badParam(name);
        }
        return new BigDecimal(v);
    }

    private static String sign(String text) {
        return Tokens.md5(text).toUpperCase(Locale.ROOT);
    }

    private static Raw page(String title, String body) {
        String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" "
                + "content=\"width=device-width, initial-scale=1\"><title>" + title + "</title></head><body><h3>"
                + title + "</h3>" + body + "</body></html>";
        return new Raw(HTML, html.getBytes(StandardCharsets.UTF_8));
    }

    private static String escape(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
