// Stand-in for the app's backend, which can't be had: a small working replacement that keeps its state in memory.
package stubserver;

import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

/**
 * Gas accounts (server.md §3.4, §3.5, §3.8): binding, listing and removing them, their meters (balance, reading
 * and price queries), bills, trade history and the records of the missing RecordAct, the CIS and VCC bookkeeping,
 * 圈存 lists and unwritten IC trades, the invoice service (xfwebapi, port 4425, no envelope) and the insurance
 * submit. Payments are in {@link Payments}; the card read/write endpoints (/ic/*, /card/*) are not here.
 */
final class GasAccounts {
    private static final int PAGE_SIZE = 10;
    /** How long a meter or price query takes to come back ("查询中" until then). */
    static final long QUERY_DELAY_MS = 2000;
    private static final Pattern WHOLE = Pattern.compile("\\d{1,9}");
    private static final Pattern AMOUNT = Pattern.compile("\\d{1,9}(\\.\\d{1,6})?");
    /** The app's own check (InvoiceAct.checkEmail). */
    private static final Pattern EMAIL = Pattern.compile(
            "^[a-z0-9A-Z]+[- | a-z0-9A-Z . _]+@([a-z0-9A-Z]+(-[a-z0-9A-Z]+)?\\.)+[a-z]{2,}$");
    private static final String JSON = "application/json;charset=UTF-8";
    private static final DateTimeFormatter MINUTE = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");
    private static final DateTimeFormatter SECOND = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final DateTimeFormatter SECOND_T = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss");
    /** Trades that put money on an account, as the payment records and the invoice list show them. */
    private static final Set<String> MONEY_IN = Set.of(Trade.MONEY_RECHARGE, Trade.METER_RECHARGE,
            Trade.AMOUNT_RECHARGE, Trade.BILL_PAY, Trade.IC_RECHARGE, Trade.PREPAY, Trade.CIS_LOAD);

    /** Which add and delete endpoints a company's accounts go through. */
    private enum Kind {
        PLAIN, VCC, CIS
    }

    /** The app's GasFeeInfo; surplusAmount (a gas-volume meter's gas left, m³) is extra and the app ignores it. */
    private record GasFeeInfo(String supplierId, String accountNo, String tag, String userName, String address,
            String city, String cardNo, String customerUserId, Integer payMode, String cardType, Integer prepayCount,
            Integer meterState, Integer currdayChargeCount, Integer continueWriteFlag, Integer meterInfoState,
            Integer priceInfoState, boolean showMeterInfo, boolean showPriceInfo, String surplusMoney,
            String surplusAmount, String curPrice, String sumUseMoney, String sumUseAmount, String ladderUseAmount,
            Integer valveState, String meterInfoUpdateTime, String priceInfoUpdateTime, String priceStartDatetime,
            String cycleStartDatetime, String priceVer, String priceCycle, String laddPrice1, String laddValue1,
            String laddPrice2, String laddValue2, String laddPrice3, String laddValue3, String meterType,
            String meterName, Long createTime, Integer clearFlag, Supplier supplier) {
    }

    /** The app's BillInfo; the capitalised keys are its own. */
    private record BillInfo(String accountNo, String supplierId, String supplierName, String BillNo, String Money,
            String billDate, String ThisAmount, String LastAmount, String UseAmount) {
    }

    private record TradeBody(List<Payments.TradeInfo> list) {
    }

    /** The app's CurPriceInfo, sent as JSON text; HasLadderPrice "0" = one price only. */
    private record CurPriceInfo(String CurPrice, String HasLadderPrice, String LadderAmount, String AlowAmount) {
    }

    private record Balance(String Balance) {
    }

    /** The app's RecrordPaymentData (a paid trade) and RecrordDeductData (a bill paid out of the balance). */
    private record PaymentRecord(int rownum, BigDecimal amount, BigDecimal money, BigDecimal price, int consumeState,
            String tradeNo, String accountNo, String comment, String rechargeType, String operateDate,
            String operator) {
    }

    private record DeductRecord(BigDecimal nowBalance, BigDecimal money, BigDecimal lastVal, BigDecimal thisVal,
            BigDecimal oldBalance, String seriesNo, String useVal_ladder1, String useVal_ladder2,
            String useVal_ladder3, String accountNo, String operateTime) {
    }

    /**
     * RecordAct's answer. Its beans (RecordPaymentListResult, RecordDeductListResult) carry Data and totalCount
     * and no code, and the screen is missing, so it is not known how it reads them: the answer carries code and
     * msg (OkHttpHelper's envelope check), Data and totalCount at the top (a bean parsed from the whole reply)
     * and the same two as JSON text in body (a StringResult parsed again).
     */
    private record RecordPage(String code, String msg, List<?> Data, int totalCount, String body) {
    }

    private record RecordData(List<?> Data, int totalCount) {
    }

    /** The app's CardCISInfo, CardCISReadInfo and CISPrice, sent as JSON text. */
    private record CisInfo(String CODE, String DESC, String RTN_RECORD, List<CisRecord> RTN_RESULT) {
    }

    private record CisRecord(String CARD_NO, String CONS_NO, String MODEL_CODE, String ORG_NO, String REG_NO,
            String CONS_NAME, String CONS_ADDR, String MADE_NO, String METER_TYPE, String METER_FLAG,
            String WRITE_VALUE_MAX, String PRODUCE_FACT, String PURCH_REMAIN, String PURCH_MAX, String PURCH_MIN,
            String AMT_NOWRITE, List<CisPrice> ACCU_GQ_DET) {
    }

    private record CisPrice(String PRC_LEVEL, String PRC_NAME, String PRC_VALUE, String LEV_GQ, String LEV_GQ_SUM,
            String LEV_GQ_REMAIN) {
    }

    /** The app's VccUserInfo, sent as JSON text. */
    private record VccUserInfo(String AccountNo, String CardNo, String UserName, String Address,
            String LimitAmount) {
    }

    /** The app's NotToWriteCardInfo. */
    private record NotToWriteCardInfo(String accountNo, String supplierId, String customerId, String tradeNo,
            String tradeType, int state, String tradeDesc, int poundage, int refundState, int clearRate,
            int tradeGasAmount, double tradeAmount, double clearAmount, int settleState, double tradePrice,
            String tradeDevice, int syncState, long createTime) {
    }

    /** The invoice service's answers (InvoiceAct reads them with org.json and Gson). */
    private record InvoiceList(int ReturnCode, String ReturnMessage, List<InvoiceItem> ReturnRemark) {
    }

    private record InvoiceItem(String TradeNo, String Money, String OperateDate) {
    }

    private record InvoiceAnswer(int ReturnCode, String ReturnMessage) {
    }

    private final Store store;
    private final GasBook book;
    private long nextPolicy = 1;

    private GasAccounts(GasServer server) {
        this.store = server.store();
        this.book = store.gas();
    }

    static void register(GasServer s) {
        GasAccounts g = new GasAccounts(s);
        s.route("/api/customer/gasfee/list", false, g::list);
        s.route("/api/customer/gasfee/detail", false, c -> g.info(own(c, g.store)));
        s.route("/api/cis/detail", false, c -> g.info(g.own(c, Kind.CIS)));
        s.route("/api/customer/gasfee/modify", false, c -> g.bind(c, Kind.PLAIN));
        s.route("/api/vcc/gasfee/modify", false, c -> g.bind(c, Kind.VCC));
        s.route("/api/cis/modify", false, c -> g.bind(c, Kind.CIS));
        s.route("/api/customer/gasfee/delete", false, c -> g.unbind(c, false));
        s.route("/api/vcc/gasfee/delete", false, c -> g.unbind(c, true));
        s.route("/api/customer/gasfee/meter/info/query", false, g::askReading);
        s.route("/api/customer/gasfee/meter/price/query", false, g::askPrice);
        s.route("/api/customer/gasfee/meter/balance/query", false, g::balance);
        s.route("/api/customer/gasfee/meter/curprice/query", false, g::curPrice);
        s.route("/api/customer/gasfee/bill/list", false, g::bills);
        s.route("/api/customer/gasfee/pay/list", false, g::payList);
        s.route("/api/customer/gasfee/pay/list/business", false, g::records);
        s.route("/api/cis/query", false, g::cisQuery);
        s.route("/api/cis/update", false, g::cisUpdate);
        s.route("/api/cis/updateUserInfo", false, g::cisChoose);
        s.route("/api/vcc/gasfee/meter/prepay/query", false, g::vccQuery);
        s.route("/api/vcc/gasfee/meter/prepay/request", false, g::vccRequest);
        s.route("/api/vcc/gasfee/meter/prepay/report", false, g::vccReport);
        s.route("/api/customer/gasfee/meter/prepay/query", false, g::prepaid);
        s.route("/api/customer/gasfee/meter/prepay/update", false, g::lockPrepaid);
        s.route("/api/customer/gasfee/meter/ic/unfinish", false, g::unwritten);
        s.route("/xfwebapi/SKInvoice/GetPaymentInfoList", true, g::invoiceable);
        s.route("/xfwebapi/SKInvoice/SKInvoice", true, g::invoice);
        s.route("/api/insurance/nanhui/submit", false, g::insure);
    }

    /**
     * The caller's binding of the account named by supplierId and accountNo (EE002 when there is none), with any
     * reading or price query that has come back taken in.
     */
    static Binding own(Call c, Store store) throws ApiError {
        GasAccount a = store.gas().account(c.required("supplierId").trim(), c.required("accountNo").trim());
        Binding b = a == null ? null : store.gas().binding(c.user().id, a);
        if (b == null) {
            throw new ApiError("EE002", "您未绑定该户号");
        }
        a.settle(System.currentTimeMillis());
        return b;
    }

    /** Body: [GasFeeInfo], the caller's accounts in the order bound. */
    private Object list(Call c) {
        long now = System.currentTimeMillis();
        return book.bindings(c.user().id).stream().map(b -> {
            b.account().settle(now);
            return info(b);
        }).toList();
    }

    /**
     * Binds accountNo of supplierId under tag (and city, which VCC companies don't get: theirs), or relabels it
     * when already bound. Each kind of company has its endpoint; an account the company does not have is EE002.
     */
    private Object bind(Call c, Kind kind) throws ApiError {
        Supplier s = supplier(c, kind);
        String accountNo = c.required("accountNo").trim();
        String tag = c.required("tag").trim();
        String city = kind == Kind.VCC || given(c, "city") == null ? s.city : given(c, "city");
        GasAccount a = book.account(s.supplierId, accountNo);
        if (a == null) {
            throw new ApiError("EE002", "该燃气公司与客户关系不存在供气关系");
        }
        book.bind(c.user().id, a, tag, city);
        return null;
    }

    /** Unbinds the account: VCC companies' through their endpoint, the others' through the customer one. */
    private Object unbind(Call c, boolean vcc) throws ApiError {
        Binding b = own(c, store);
        Supplier s = store.supplier(b.account().supplierId);
        if (vcc != (kind(s) == Kind.VCC)) {
            throw ApiError.badParam("supplierId");
        }
        book.unbind(c.user().id, b.account());
        return null;
    }

    /** Asks the meter for a reading: "查询中" (meterInfoState 0) until it comes, QUERY_DELAY_MS later. */
    private Object askReading(Call c) throws ApiError {
        GasAccount a = own(c, store).account();
        if (a.meterInfoState != 0) {
            a.meterInfoState = 0;
            a.meterInfoDue = System.currentTimeMillis() + QUERY_DELAY_MS;
        }
        return null;
    }

    /** The same for the price data (priceInfoState). */
    private Object askPrice(Call c) throws ApiError {
        GasAccount a = own(c, store).account();
        if (a.priceInfoState != 0) {
            a.priceInfoState = 0;
            a.priceInfoDue = System.currentTimeMillis() + QUERY_DELAY_MS;
        }
        return null;
    }

    /** Body: JSON text {"Balance":…}, what the gas company holds for the account (an account meter's). */
    private Object balance(Call c) throws ApiError {
        return GasServer.GSON.toJson(new Balance(own(c, store).account().balance));
    }

    /** Body: JSON text CurPriceInfo: the price now and what may still be bought in its step (AlowAmount). */
    private Object curPrice(Call c) throws ApiError {
        GasAccount a = own(c, store).account();
        return GasServer.GSON.toJson(new CurPriceInfo(money(a.curPrice()), a.steps().size() > 1 ? "1" : "0",
                a.ladderUseAmount, money(a.allowedAmount())));
    }

    /** Body: [BillInfo], the account's unpaid bills, oldest first. */
    private Object bills(Call c) throws ApiError {
        GasAccount a = own(c, store).account();
        Supplier s = store.supplier(a.supplierId);
        return a.unpaidBills().stream().map(b -> new BillInfo(a.accountNo, a.supplierId, s.name, b.billNo, b.money,
                b.billDate, b.thisAmount, b.lastAmount, b.useAmount)).toList();
    }

    /** Body: {"list":[TradeInfo]}, one page of the caller's trades on the account, newest first. */
    private Object payList(Call c) throws ApiError {
        GasAccount a = own(c, store).account();
        long who = c.user().id;
        List<Trade> mine = book.trades(a).stream().filter(t -> t.customerId == who).toList();
        return new TradeBody(page(mine, c).stream().map(Payments::tradeInfo).toList());
    }

    /**
     * RecordAct's lists for the account, a page (page, from 1) at a time: type PAYMENT (the default) the caller's
     * paid trades, newest first; DEDUCT the bills its balance paid, newest first. See {@link RecordPage}.
     */
    private Object records(Call c) throws ApiError {
        GasAccount a = own(c, store).account();
        String type = given(c, "type") == null ? "PAYMENT" : given(c, "type");
        List<Object> rows = new ArrayList<>();
        if (type.equalsIgnoreCase("PAYMENT")) {
            long who = c.user().id;
            List<Trade> paid = book.trades(a).stream()
                    .filter(t -> t.customerId == who && t.paid() && MONEY_IN.contains(t.tradeType)).toList();
            for (Trade t : paid) {
                boolean done = Set.of(12, 22, 34, 42, 52).contains(t.state);
                rows.add(new PaymentRecord(rows.size() + 1, new BigDecimal(t.gasAmount), new BigDecimal(t.amount),
                        new BigDecimal(t.price), done ? 1 : 0, t.tradeNo, a.accountNo, t.tradeDesc, payway(t.payway),
                        time(t.payTime != null ? t.payTime : t.createTime, SECOND),
                        "counter".equals(t.payway) ? "营业厅" : "APP"));
            }
        } else if (type.equalsIgnoreCase("DEDUCT")) {
            List<GasAccount.Bill> deducted = a.bills.stream().filter(b -> b.paid() && b.balanceBefore != null)
                    .sorted((x, y) -> Long.compare(y.paidTime, x.paidTime)).toList();
            for (GasAccount.Bill b : deducted) {
                rows.add(new DeductRecord(new BigDecimal(b.balanceAfter), new BigDecimal(b.money),
                        new BigDecimal(b.lastAmount), new BigDecimal(b.thisAmount), new BigDecimal(b.balanceBefore),
                        "D" + b.billNo, b.useAmount, "0", "0", a.accountNo, time(b.paidTime, SECOND_T)));
            }
        } else {
            throw ApiError.badParam("type");
        }
        List<Object> shown = page(rows, c);
        String data = GasServer.GSON.toJson(new RecordData(shown, rows.size()));
        return new Raw(JSON, GasServer.GSON.toJson(new RecordPage("00000", "成功", shown, rows.size(), data))
                .getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Body: JSON text CardCISInfo for the CIS account (readStr, the card's data with its factory code after "@",
     * must be there; the card is matched by the account the app names, as the card layout belongs to /card/*):
     * the amount paid and not yet loaded (AMT_NOWRITE), the card's cap and the price ladder, for each of the card's
     * users (the company's accounts with that card number; RTN_RECORD their count). A refusal is CODE "1" with
     * DESC, which the screen shows.
     */
    private Object cisQuery(Call c) throws ApiError {
        GasAccount a = own(c, Kind.CIS).account();
        String readStr = c.param("readStr");
        if (readStr == null || readStr.isBlank() || readStr.startsWith("@")) {
            return GasServer.GSON.toJson(new CisInfo("1", "读卡数据为空，请重新读卡", "0", List.of()));
        }
        // the card's users: every account of the company on the same card (a card may serve several)
        List<CisRecord> users = book.accounts().stream().filter(x -> x == a || !a.cardNo.isEmpty()
                && x.supplierId.equals(a.supplierId) && a.cardNo.equals(x.cardNo)).map(this::cisRecord).toList();
        return GasServer.GSON.toJson(new CisInfo("0", "成功", String.valueOf(users.size()), users));
    }

    /**
     * The card load's outcome: writeFlag "0" = loaded, so what the last CIS write put on the card becomes a done
     * trade and leaves the rest not yet loaded; "1" = failed, nothing changes. cardNo must be the account's card.
     */
    private Object cisUpdate(Call c) throws ApiError {
        GasAccount a = own(c, Kind.CIS).account();
        card(c, a);
        String flag = c.required("writeFlag").trim();
        if (flag.equals("0")) {
            BigDecimal amount = a.cisWritten;
            if (amount == null || amount.signum() <= 0) {
                throw new ApiError("EE008", "没有待写卡的金额");
            }
            Trade t = newTrade(c.user(), a, Trade.CIS_LOAD, "圈存写卡(" + a.accountNo + ")");
            t.amount = money(amount);
            t.state = 52;
            t.payTime = System.currentTimeMillis();
            book.addTrade(t);
            a.cisAmtNoWrite = money(new BigDecimal(a.cisAmtNoWrite).subtract(amount));
            a.cisWritten = null;
            a.cardBuyCount++;
        } else if (!flag.equals("1")) {
            throw ApiError.badParam("writeFlag");
        }
        return null;
    }

    /**
     * Binds the CIS customer record chosen from several (data, the chosen CardCISReadInfo as JSON) to the account:
     * its CONS_NO must be the account, and its card, name and address become the account's.
     */
    private Object cisChoose(Call c) throws ApiError {
        Binding b = own(c, Kind.CIS);
        GasAccount a = b.account();
        if (!String.valueOf(c.user().id).equals(given(c, "customerUserId"))) {
            throw ApiError.badParam("customerUserId");
        }
        JsonObject data;
        try {
            data = JsonParser.parseString(c.required("data")).getAsJsonObject();
        } catch (JsonParseException | IllegalStateException e) {
            throw ApiError.badParam("data");
        }
        if (!a.accountNo.equals(text(data, "CONS_NO"))) {
            throw ApiError.badParam("data");
        }
        if (text(data, "CARD_NO") != null) {
            a.cardNo = text(data, "CARD_NO");
        }
        if (text(data, "CONS_NAME") != null) {
            a.userName = text(data, "CONS_NAME");
        }
        if (text(data, "CONS_ADDR") != null) {
            a.address = text(data, "CONS_ADDR");
        }
        return null;
    }

    /** Body: JSON text VccUserInfo: the gas bought and not yet transferred to the card (LimitAmount, m³). */
    private Object vccQuery(Call c) throws ApiError {
        GasAccount a = own(c, Kind.VCC).account();
        card(c, a);
        return GasServer.GSON.toJson(new VccUserInfo(a.accountNo, a.cardNo, a.userName, a.address,
                vccAvailable(a).toPlainString()));
    }

    /**
     * Reserves the transfer of transferAmount (all that is available) for the card whose loads so far
     * (transferCount) are those on record: body, JSON text TradeInfo whose tradeNo the report names. A transfer
     * reserved earlier and never reported is dropped (state 53).
     */
    private Object vccRequest(Call c) throws ApiError {
        GasAccount a = own(c, Kind.VCC).account();
        card(c, a);
        BigDecimal amount = decimal(c, "transferAmount");
        if (!c.required("transferCount").trim().equals(String.valueOf(a.cardBuyCount))) {
            throw ApiError.badParam("transferCount"); // the card's loads so far (its BuyCount), as on record
        }
        if (a.vccReservedTradeNo != null) {
            Trade old = book.trade(a.vccReservedTradeNo);
            old.state = 53;
            a.vccReservedTradeNo = null;
        }
        BigDecimal available = new BigDecimal(a.vccLimitAmount);
        if (available.signum() <= 0) {
            throw new ApiError("EE008", "无可提气量");
        }
        if (amount.compareTo(available) != 0) {
            throw ApiError.badParam("transferAmount");
        }
        Trade t = newTrade(c.user(), a, Trade.VCC_TRANSFER, "气量转存(" + a.accountNo + ")");
        t.amount = "0.00";
        t.gasAmount = available.toPlainString();
        t.price = money(a.curPrice());
        t.state = 51;
        book.addTrade(t);
        a.vccReservedTradeNo = t.tradeNo;
        return GasServer.GSON.toJson(Payments.tradeInfo(t));
    }

    /**
     * The reserved transfer's outcome: writeFlag "0" = on the card, so it is done (state 52), nothing is left to
     * transfer and the card's count becomes transferCount; "1" = failed or rolled back (state 53), the gas stays
     * available.
     */
    private Object vccReport(Call c) throws ApiError {
        GasAccount a = own(c, Kind.VCC).account();
        card(c, a);
        String tradeNo = c.required("tradeNo").trim();
        if (!tradeNo.equals(a.vccReservedTradeNo)) {
            throw ApiError.badParam("tradeNo");
        }
        Trade t = book.trade(tradeNo);
        String flag = c.required("writeFlag").trim();
        if (flag.equals("0")) {
            String count = given(c, "transferCount");
            if (count != null && !WHOLE.matcher(count).matches()) {
                throw ApiError.badParam("transferCount");
            }
            t.state = 52;
            t.payTime = System.currentTimeMillis();
            a.vccLimitAmount = new BigDecimal(a.vccLimitAmount).subtract(new BigDecimal(t.gasAmount)).toPlainString();
            a.cardBuyCount = count != null ? Integer.parseInt(count) : a.cardBuyCount + 1;
        } else if (flag.equals("1")) {
            t.state = 53;
        } else {
            throw ApiError.badParam("writeFlag");
        }
        a.vccReservedTradeNo = null;
        return null;
    }

    /** Body: [Trade], the account's prepaid trades waiting to be loaded onto its card (圈存), newest first. */
    private Object prepaid(Call c) throws ApiError {
        GasAccount a = own(c, store).account();
        return book.awaitingLoad(a).stream().map(t -> Payments.tradeBean(t, a)).toList();
    }

    /** Locks the 圈存 trades named in outTradeNo (comma list) while the card is written. */
    private Object lockPrepaid(Call c) throws ApiError {
        GasAccount a = own(c, store).account();
        List<Trade> waiting = book.awaitingLoad(a);
        List<Trade> chosen = new ArrayList<>();
        for (String no : c.required("outTradeNo").split(",")) {
            Trade t = waiting.stream().filter(x -> no.trim().equals(x.outTradeNo)).findFirst()
                    .orElseThrow(() -> ApiError.badParam("outTradeNo"));
            chosen.add(t);
        }
        chosen.forEach(t -> t.writing = true);
        return null;
    }

    /**
     * Body: [NotToWriteCardInfo], the account's IC trades paid and not yet written to the card (32, 35 a write
     * that failed, 41).
     */
    private Object unwritten(Call c) throws ApiError {
        GasAccount a = own(c, store).account();
        return book.trades(a).stream().filter(t -> t.state == 32 || t.state == 35 || t.state == 41)
                .map(t -> new NotToWriteCardInfo(t.accountNo, t.supplierId, String.valueOf(t.customerId), t.tradeNo,
                        t.tradeType, t.state, t.tradeDesc, 0, 0, 0, new BigDecimal(t.gasAmount).intValue(),
                        Double.parseDouble(t.amount), 0, 0, Double.parseDouble(t.price), "APP", 0, t.createTime))
                .toList();
    }

    /**
     * The invoice service's list (GET, no envelope, no login): the paid payments of account SystemNo of company
     * CompanyCode that no invoice was asked for yet, newest first.
     */
    private Object invoiceable(Call c) {
        String company = given(c, "CompanyCode");
        String accountNo = given(c, "SystemNo");
        GasAccount a = company == null || accountNo == null ? null : book.account(company, accountNo);
        if (a == null) {
            return invoiceRaw(new InvoiceList(0, "未查询到该户号的缴费信息", null));
        }
        List<InvoiceItem> items = invoiceableTrades(a).stream()
                .map(t -> new InvoiceItem(t.tradeNo, t.amount, time(t.payTime != null ? t.payTime : t.createTime,
                        MINUTE)))
                .toList();
        return invoiceRaw(new InvoiceList(1, "", items));
    }

    /** Asks for the e-invoice of payment TradeNo of company CompanyCode, to Email (no envelope, no login). */
    private Object invoice(Call c) {
        String company = given(c, "CompanyCode");
        String tradeNo = given(c, "TradeNo");
        String email = given(c, "Email");
        Trade t = tradeNo == null ? null : book.trade(tradeNo);
        GasAccount a = t == null || company == null || !company.equals(t.supplierId) ? null
                : book.account(t.supplierId, t.accountNo);
        if (a == null) {
            return invoiceRaw(new InvoiceAnswer(0, "未查询到该笔缴费"));
        }
        if (t.invoiceEmail != null) {
            return invoiceRaw(new InvoiceAnswer(0, "该笔缴费已申请过发票"));
        }
        if (!invoiceableTrades(a).contains(t)) {
            return invoiceRaw(new InvoiceAnswer(0, "该笔缴费不能开具发票"));
        }
        if (email == null || !EMAIL.matcher(email).matches()) {
            return invoiceRaw(new InvoiceAnswer(0, "邮箱格式不正确"));
        }
        t.invoiceEmail = email;
        return invoiceRaw(new InvoiceAnswer(1, "提交成功"));
    }

    /**
     * Takes out gas insurance for the account (the screen is missing, so what it sends is unknown: supplierId and
     * accountNo, the rest is kept as sent). Body: the policy number.
     */
    private Object insure(Call c) throws ApiError {
        GasAccount a = own(c, store).account();
        Map<String, String> details = new LinkedHashMap<>(c.params());
        details.remove("supplierId");
        details.remove("accountNo");
        String policyNo = "NH" + LocalDateTime.now(GasBook.ZONE).format(DateTimeFormatter.BASIC_ISO_DATE)
                + String.format("%06d", nextPolicy++);
        a.policies.add(new GasAccount.Policy(policyNo, c.user().id, System.currentTimeMillis(), Map.copyOf(details)));
        return policyNo;
    }

    private GasFeeInfo info(Binding b) {
        GasAccount a = b.account();
        return new GasFeeInfo(a.supplierId, a.accountNo, b.tag(), a.userName, a.address, b.city(), a.cardNo,
                String.valueOf(b.customerId()), a.payMode, a.cardType, book.awaitingLoad(a).size(), a.meterState,
                book.todaysRecharges(a), a.continueWriteFlag, a.meterInfoState, a.priceInfoState, a.showMeterInfo,
                a.showPriceInfo, a.surplusMoney, a.surplusAmount, money(a.curPrice()), a.sumUseMoney, a.sumUseAmount,
                a.ladderUseAmount, a.valveState, stamp(a.meterInfoUpdateTime), stamp(a.priceInfoUpdateTime),
                a.priceStartDatetime, a.cycleStartDatetime, a.priceVer, a.priceCycle, a.laddPrice1, a.laddValue1,
                a.laddPrice2, a.laddValue2, a.laddPrice3, a.laddValue3, a.meterType, a.meterName, b.createTime(), 0,
                store.supplier(a.supplierId));
    }

    private CisRecord cisRecord(GasAccount a) {
        List<CisPrice> prices = new ArrayList<>();
        BigDecimal used = new BigDecimal(a.ladderUseAmount);
        BigDecimal from = BigDecimal.ZERO;
        String[] levels = {"第一阶梯", "第二阶梯", "第三阶梯"};
        List<GasAccount.Step> steps = a.steps();
        for (int i = 0; i < steps.size(); i++) {
            GasAccount.Step s = steps.get(i);
            BigDecimal size = s.upTo().subtract(from);
            BigDecimal in = used.min(s.upTo()).subtract(from).max(BigDecimal.ZERO);
            prices.add(new CisPrice(levels[i], "居民" + levels[i], money(s.price()), whole(size), whole(in),
                    whole(size.subtract(in))));
            from = s.upTo();
        }
        Supplier s = store.supplier(a.supplierId);
        return new CisRecord(a.cardNo, a.accountNo, a.meterName, s.orgNo, a.accountNo, a.userName, a.address,
                a.cardNo, a.meterType, "1", a.cisWriteValueMax, a.meterName, whole(a.allowedAmount()),
                a.cisWriteValueMax, "1", a.cisAmtNoWrite, prices);
    }

    /** The account's paid money-in trades without an invoice yet, newest first. */
    private List<Trade> invoiceableTrades(GasAccount a) {
        return book.trades(a).stream().filter(t -> t.paid() && MONEY_IN.contains(t.tradeType)
                && new BigDecimal(t.amount).signum() > 0 && t.invoiceEmail == null).toList();
    }

    /** Gas bought and free to transfer: none while a transfer is reserved. */
    private static BigDecimal vccAvailable(GasAccount a) {
        return a.vccReservedTradeNo != null ? BigDecimal.ZERO : new BigDecimal(a.vccLimitAmount);
    }

    /** The caller's binding, which must be of a company of this kind (else E0400 supplierId). */
    private Binding own(Call c, Kind kind) throws ApiError {
        Binding b = own(c, store);
        if (kind(store.supplier(b.account().supplierId)) != kind) {
            throw ApiError.badParam("supplierId");
        }
        return b;
    }

    /** The company named by supplierId, which must be of this kind. */
    private Supplier supplier(Call c, Kind kind) throws ApiError {
        Supplier s = store.supplier(c.required("supplierId").trim());
        if (s == null || kind(s) != kind) {
            throw ApiError.badParam("supplierId");
        }
        return s;
    }

    /** cardNo must be the account's card. */
    private static void card(Call c, GasAccount a) throws ApiError {
        if (!c.required("cardNo").trim().equals(a.cardNo)) {
            throw new ApiError("EE008", "此卡非该绑定用户的用户卡");
        }
    }

    static Trade newTrade(Customer who, GasAccount a, String type, String desc) {
        Trade t = new Trade();
        t.customerId = who.id;
        t.supplierId = a.supplierId;
        t.accountNo = a.accountNo;
        t.tradeType = type;
        t.tradeDesc = desc;
        return t;
    }

    private static Kind kind(Supplier s) {
        if (s.channelId != null && !s.channelId.isEmpty()) {
            return Kind.VCC;
        }
        return s.orgNo != null && !s.orgNo.isEmpty() ? Kind.CIS : Kind.PLAIN;
    }

    private static Raw invoiceRaw(Object answer) {
        return new Raw(JSON, GasServer.GSON.toJson(answer).getBytes(StandardCharsets.UTF_8));
    }

    private static String payway(String payway) {
        if (payway == null) {
            return "";
        }
        return switch (payway) {
            case "wxpay" -> "微信";
            case "alipay" -> "支付宝";
            case "yue" -> "余额";
            case "pingan" -> "平安银行";
            case "counter" -> "营业厅";
            default -> payway;
        };
    }

    /** A non-negative decimal parameter. */
    private static BigDecimal decimal(Call c, String name) throws ApiError {
        String v = c.required(name).trim();
        if (!AMOUNT.matcher(v).matches()) {
            throw ApiError.badParam(name);
        }
        return new BigDecimal(v);
    }

    private static String text(JsonObject o, String key) {
        return o.has(key) && o.get(key).isJsonPrimitive() ? o.get(key).getAsString() : null;
    }

    static String money(BigDecimal v) {
        return v.setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    private static String whole(BigDecimal v) {
        return v.setScale(0, RoundingMode.DOWN).toPlainString();
    }

    private static String stamp(long ms) {
        return ms == 0 ? null : String.valueOf(ms);
    }

    private static String time(long ms, DateTimeFormatter f) {
        return LocalDateTime.ofInstant(Instant.ofEpochMilli(ms), GasBook.ZONE).format(f);
    }

    /** The parameter trimmed, or null when absent or blank. */
    static String given(Call c, String name) {
        String v = c.param(name);
        return v == null || v.isBlank() ? null : v.trim();
    }

    /** Page {@code page} (1-based, 1 when not sent) of PAGE_SIZE items. */
    static <T> List<T> page(List<T> all, Call c) throws ApiError {
        String p = c.param("page");
        if (p != null && !p.isBlank() && !p.trim().matches("[1-9]\\d{0,8}")) {
            throw ApiError.badParam("page");
        }
        long page = p == null || p.isBlank() ? 1 : Long.parseLong(p.trim());
        long from = (page - 1) * PAGE_SIZE;
        return from >= all.size() ? List.of() : all.subList((int) from, (int) Math.min(all.size(), from + PAGE_SIZE));
    }
}
