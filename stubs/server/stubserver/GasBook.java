// Stand-in for the app's backend, which can't be had: a small working replacement that keeps its state in memory.
package stubserver;

import com.google.gson.JsonObject;
import java.text.SimpleDateFormat;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

/**
 * The gas side of the Store: the gas companies' accounts (master data with meter, card, price and bills), which
 * customer bound which under what label, the customers' trades, and the ID-card details given for PingAn.
 * Seeded from data.json's gasAccounts, bindings and trades. Not thread-safe: used under the Store's lock.
 */
final class GasBook {
    /** The gas companies' time zone, for "today" and the printed dates. */
    static final ZoneId ZONE = ZoneId.of("Asia/Shanghai");
    private static final Comparator<Trade> NEWEST_FIRST = Comparator.comparingLong((Trade t) -> t.createTime)
            .thenComparing(t -> t.tradeNo).reversed();

    private record SeedBinding(long customerId, String supplierId, String accountNo, String tag, String city,
            long createTime) {
    }

    /** A customer's ID card as completed before the PingAn deposit, with the phone the bank has for them. */
    record IdCard(String name, String number, String address, String bankPhone) {
    }

    private final List<GasAccount> accounts = new ArrayList<>();
    private final List<Binding> bindings = new ArrayList<>();
    private final List<Trade> trades = new ArrayList<>();
    private final Map<Long, IdCard> idCards = new HashMap<>();
    private long nextTradeId = 1;

    void load(JsonObject seed) {
        accounts.addAll(List.of(GasServer.GSON.fromJson(seed.get("gasAccounts"), GasAccount[].class)));
        for (SeedBinding b : GasServer.GSON.fromJson(seed.get("bindings"), SeedBinding[].class)) {
            GasAccount a = account(b.supplierId(), b.accountNo());
            if (a == null) {
                throw new IllegalStateException("binding of unknown account " + b.accountNo());
            }
            bindings.add(new Binding(b.customerId(), b.tag(), b.city(), b.createTime(), a));
        }
        trades.addAll(List.of(GasServer.GSON.fromJson(seed.get("trades"), Trade[].class)));
        nextTradeId = trades.size() + 1;
    }

    List<GasAccount> accounts() {
        return accounts;
    }

    /** The company's account with this number, or null. */
    GasAccount account(String supplierId, String accountNo) {
        return accounts.stream().filter(a -> a.supplierId.equals(supplierId) && a.accountNo.equals(accountNo))
                .findFirst().orElse(null);
    }

    /** The customer's bound accounts, in the order they were bound. */
    List<Binding> bindings(long customerId) {
        return bindings.stream().filter(b -> b.customerId() == customerId).toList();
    }

    /** The customer's binding of this account, or null. */
    Binding binding(long customerId, GasAccount a) {
        return bindings.stream().filter(b -> b.customerId() == customerId && b.account() == a).findFirst()
                .orElse(null);
    }

    /** Binds the account to the customer, or changes the label and city of an existing binding. */
    Binding bind(long customerId, GasAccount a, String tag, String city) {
        Binding old = binding(customerId, a);
        Binding b = new Binding(customerId, tag, city, old == null ? System.currentTimeMillis() : old.createTime(),
                a);
        if (old == null) {
            bindings.add(b);
        } else {
            bindings.set(bindings.indexOf(old), b);
        }
        return b;
    }

    boolean unbind(long customerId, GasAccount a) {
        return bindings.removeIf(b -> b.customerId() == customerId && b.account() == a);
    }

    /** The customer's trades, newest first. */
    List<Trade> trades(long customerId) {
        return trades.stream().filter(t -> t.customerId == customerId).sorted(NEWEST_FIRST).toList();
    }

    /** Every customer's trades on this account, newest first. */
    List<Trade> trades(GasAccount a) {
        return trades.stream().filter(t -> a.supplierId.equals(t.supplierId) && a.accountNo.equals(t.accountNo))
                .sorted(NEWEST_FIRST).toList();
    }

    /** The trade with this number, or null. */
    Trade trade(String tradeNo) {
        return trades.stream().filter(t -> t.tradeNo.equals(tradeNo)).findFirst().orElse(null);
    }

    /** Numbers the trade ("T", yyyyMMddHHmmss, 6 digits), stamps it and keeps it. */
    Trade addTrade(Trade t) {
        t.createTime = System.currentTimeMillis();
        SimpleDateFormat f = new SimpleDateFormat("'T'yyyyMMddHHmmss", Locale.ROOT);
        f.setTimeZone(TimeZone.getTimeZone(ZONE));
        t.tradeNo = f.format(new Date(t.createTime)) + String.format("%06d", nextTradeId++);
        trades.add(t);
        return t;
    }

    /** The account's paid remote recharges (money or gas) of today. */
    int todaysRecharges(GasAccount a) {
        LocalDate today = LocalDate.now(ZONE);
        return (int) trades(a).stream()
                .filter(t -> t.paid() && (Trade.MONEY_RECHARGE.equals(t.tradeType)
                        || Trade.AMOUNT_RECHARGE.equals(t.tradeType)))
                .filter(t -> LocalDate.ofInstant(Instant.ofEpochMilli(t.createTime), ZONE).equals(today))
                .count();
    }

    /** The account's prepaid trades still waiting to be loaded onto its card (圈存, state 51). */
    List<Trade> awaitingLoad(GasAccount a) {
        return trades(a).stream().filter(t -> Trade.PREPAY.equals(t.tradeType) && t.state == 51).toList();
    }

    IdCard idCard(long customerId) {
        return idCards.get(customerId);
    }

    void putIdCard(long customerId, IdCard card) {
        idCards.put(customerId, card);
    }
}
