// Stand-in for the app's backend, which can't be had: a small working replacement that keeps its state in memory.
package stubserver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The home tab (server.md §3.11 and the partner urls of §3.6): the customer's messages (list, hasnew, clear), the
 * CCB company-bank url of the 建行直销 cell and the Ping An credit-card url. Its seed is kept here: customer 1 has
 * three messages, two of them unread; customer 2 has none. Listing a page marks its messages read, as nothing in
 * the app does.
 */
final class Home {
    /** Where the CCB company-bank pages would be; the CCB SDK (a stand-in here) only shows the url. */
    private static final String CCB_PAGE = "https://companybank.ccb.example/face/index?phone=";
    private static final String PINGAN_CARD_PAGE = "https://c.pingan.example/ca/applyIndex?supplierId=";

    /** The app's MsgInfo: hasRead 0 unread, 1 read; createTime epoch ms as a string. */
    private record MsgInfo(String id, String userId, String message, String createTime, int hasRead) {
        MsgInfo(long id, long userId, String message, long createTime, int hasRead) {
            this(String.valueOf(id), String.valueOf(userId), message, String.valueOf(createTime), hasRead);
        }

        MsgInfo read() {
            return new MsgInfo(id, userId, message, createTime, 1);
        }
    }

    /** Each customer's messages by customer id, newest first. */
    private final Map<Long, List<MsgInfo>> messages = new HashMap<>();

    private Home() {
        List<MsgInfo> first = new ArrayList<>();
        first.add(new MsgInfo(3, 1, "您的户号0100000001充值成功，金额50.00元。", 1704344400000L, 0));
        first.add(new MsgInfo(2, 1, "燃气安全提示：用气后请关好阀门，闻到异味请开窗通风并拨打抢修电话。", 1704085200000L, 0));
        first.add(new MsgInfo(1, 1, "您的维修订单已完成，欢迎评价。", 1703826000000L, 1));
        messages.put(1L, first);
    }

    static void register(GasServer s) {
        Home h = new Home();
        s.route("/api/other/message/list", false, h::list);
        s.route("/api/other/message/hasnew", false, c -> String.valueOf(h.own(c).stream().anyMatch(m -> m.hasRead == 0)));
        s.route("/api/other/message/clear", false, c -> {
            h.own(c).clear();
            return List.of();
        });
        s.route("/api/ccbank/url", false, c -> CCB_PAGE + c.required("phone").trim());
        s.route("/api/pingan/creditCard/getUrl", false, c -> "{\"url\":\"" + PINGAN_CARD_PAGE
                + c.required("supplierId").trim() + "&accountNo=" + c.required("accountNo").trim() + "\"}");
    }

    private List<MsgInfo> own(Call c) {
        return messages.computeIfAbsent(c.user().id, k -> new ArrayList<>());
    }

    /** Body: [MsgInfo], one page (page from 1) as it was before this call marked it read. */
    private Object list(Call c) throws ApiError {
        List<MsgInfo> all = own(c);
        List<MsgInfo> page = List.copyOf(GasAccounts.page(all, c));
        all.replaceAll(m -> page.contains(m) ? m.read() : m);
        return page;
    }
}
