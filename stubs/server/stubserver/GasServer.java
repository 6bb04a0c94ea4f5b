// Stand-in for the app's backend, which can't be had: a small working replacement that keeps its state in memory.
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The HTTP side: takes requests (also as an HTTP proxy, with absolute URIs), strips the context segment, parses
 * the call, checks the ZZB-ACCESS-* signature on non-public routes, runs the route and wraps its result in the
 * app's envelope. Always HTTP 200 with a JSON body. Areas add their endpoints with {@link #route}.
 */
public final class GasServer {
    /** Leaves nulls out (Gson's default), so a null body or field is simply absent. */
    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    private static final Set<String> CONTEXTS = Set.of("app-api", "service-api", "gas-api", "card-api",
            "gaspay-api", "recharge-api", "vendor-api", "shop-api", "server", "service");
    private static final String OK = "00000";

    private record Entry(boolean pub, Route route) {
    }

    private record Envelope(String code, String msg, Object body) {
    }

    private final Map<String, Entry> routes = new ConcurrentHashMap<>();
    private final Store store = Store.load();
    private final HttpServer http;
    private final ExecutorService workers = Executors.newCachedThreadPool();

    private GasServer(int port) {
        Accounts.register(this);
        Places.register(this);
        Repairs.register(this);
        Files.register(this);
        Orders.register(this);
        Profiles.register(this);
        GasAccounts.register(this);
        Payments.register(this);
        Cards.register(this);
        CardsBH.register(this);
        CardsXF.register(this);
        Home.register(this);
        try {
            http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        http.createContext("/", this::serve);
        http.setExecutor(workers);
    }

    /** Starts a server on 127.0.0.1:port (0 picks a free port), seeded from /stubserver/data.json. */
    public static GasServer start(int port) {
        GasServer s = new GasServer(port);
        s.http.start();
        return s;
    }

    public static void main(String[] args) {
        GasServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("stub server listening on " + s.port());
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
        workers.shutdownNow();
    }

    /**
     * Adds an endpoint. {@code path} is without the context, e.g. "/api/public/getver"; one ending in "/" takes
     * every path under it. A public route runs for anyone; any other needs a valid signature and gets the
     * customer as {@link Call#user()}. A route that returns a {@link Raw} answers its bytes without the envelope.
     */
    public void route(String path, boolean pub, Route r) {
        routes.put(path, new Entry(pub, r));
    }

    /** The customer with this phone, or null. */
    public Customer customer(String phone) {
        synchronized (store) {
            return store.customer(phone);
        }
    }

    /** The verification code last sent to this phone, while it is unused and unexpired; else null. */
    public String lastCode(String phone) {
        synchronized (store) {
            return store.pendingCode(phone);
        }
    }

    /**
     * Publishes a release of the app for lastversion/lastVersionPatch: apk is served as its full download and
     * patch (a bsdiff patch from versionCode - 1, or null) as the download for an app one step behind. The seed
     * has pw.zalvitix.xftec 1 ("1.0"), the app's own version, so the app is up to date until a newer one is put.
     */
    public void publishVersion(String packageName, int versionCode, String versionNumber, String versionDesc,
            boolean force, byte[] apk, byte[] patch) {
        synchronized (store) {
            store.addVersion(packageName, versionCode, versionNumber, versionDesc, force, apk, patch);
        }
    }

    /** The gas accounts bound to the customer with this phone, in the order bound; none for an unknown phone. */
    public List<Binding> gasAccounts(String phone) {
        synchronized (store) {
            Customer who = store.customer(phone);
            return who == null ? List.of() : store.gas().bindings(who.id);
        }
    }

    /** The trades of the customer with this phone, newest first; none for an unknown phone. */
    public List<Trade> trades(String phone) {
        synchronized (store) {
            Customer who = store.customer(phone);
            return who == null ? List.of() : store.gas().trades(who.id);
        }
    }

    /** The order with this id of the customer with this phone, or null. */
    public Order order(String phone, long id) {
        synchronized (store) {
            Customer who = store.customer(phone);
            return who == null ? null : store.order(who.id, id);
        }
    }

    /**
     * The wallet movements of the customer with this phone, newest first, each as "type amount tradeDesc" (type 1
     * a top-up, 2 a spend); none for an unknown phone.
     */
    public List<String> walletLines(String phone) {
        synchronized (store) {
            Customer who = store.customer(phone);
            return who == null ? List.of() : store.walletEntries(who.id).stream()
                    .map(e -> e.type() + " " + e.amount() + " " + e.tradeDesc()).toList();
        }
    }

    /**
     * A newly issued IC card of the account with this number: its 256-byte image (see {@link Cards}) holding
     * value (yuan, or m³ for a gas card); its PSC is the factory one, FF FF FF. Null for an unknown account.
     */
    public byte[] cardImage(String accountNo, String value) {
        synchronized (store) {
            return Cards.issue(store, accountNo, value);
        }
    }

    /**
     * What WeChat's or Alipay's payment notice does, for a test whose billing stand-in answered paid: the unpaid
     * trade with this number is paid and applied. False when there is no such unpaid WeChat or Alipay trade.
     */
    public boolean providerPaid(String tradeNo) {
        synchronized (store) {
            return Cards.providerPaid(store, tradeNo);
        }
    }

    /** The value (yuan or m³, two decimals) that a 256-byte card image holds (see {@link Cards}), or null for none. */
    public String cardValue(byte[] image) {
        Cards.CardData d = Cards.decode(image);
        return d == null ? null : d.value().toPlainString();
    }

    Store store() {
        return store;
    }

    /**
     * The customer named by ZZB-ACCESS-USER whose stored md5 password, encrypted with ZZB-ACCESS-TIMESTAMP,
     * gives ZZB-ACCESS-TOKEN; null when there is no such customer or the token does not match.
     */
    Customer signer(Call c) {
        String user = c.header("ZZB-ACCESS-USER");
        String ts = c.header("ZZB-ACCESS-TIMESTAMP");
        String token = c.header("ZZB-ACCESS-TOKEN");
        if (user == null || ts == null || token == null) {
            return null;
        }
        Customer who = store.customer(URLDecoder.decode(user, StandardCharsets.UTF_8));
        return who != null && Tokens.encrypt(who.password, ts).equals(token) ? who : null;
    }

    private void serve(HttpExchange ex) throws IOException {
        Object answer = answer(ex);
        Raw out = answer instanceof Raw raw ? raw
                : new Raw("application/json;charset=UTF-8", GSON.toJson(answer).getBytes(StandardCharsets.UTF_8));
        ex.getResponseHeaders().set("Content-Type", out.contentType());
        ex.sendResponseHeaders(200, out.data().length);
        try (OutputStream body = ex.getResponseBody()) {
            body.write(out.data());
        }
    }

    /** A {@link Raw} or an {@link Envelope}. */
    private Object answer(HttpExchange ex) {
        String path = routePath(ex.getRequestURI().getPath());
        try {
            Entry entry = entry(path);
            if (entry == null) {
                throw new ApiError("E0404", "no such service: " + path);
            }
            Call c = Call.read(ex, path);
            synchronized (store) {
                if (!entry.pub) {
                    Customer who = signer(c);
                    if (who == null || !who.active()) {
                        throw ApiError.loginExpired();
                    }
                    c.user = who;
                }
                Object body = entry.route.handle(c);
                return body instanceof Raw ? body : new Envelope(OK, "成功", body);
            }
        } catch (ApiError e) {
            return new Envelope(e.code, e.getMessage(), null);
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
            return new Envelope("E0500", "服务器内部错误", null);
        }
    }

    /** The route for exactly this path, else the one registered for a folder ("/…/") that holds it, or null. */
    private Entry entry(String path) {
        Entry exact = routes.get(path);
        if (exact != null) {
            return exact;
        }
        for (Map.Entry<String, Entry> e : routes.entrySet()) {
            if (e.getKey().endsWith("/") && path.startsWith(e.getKey())) {
                return e.getValue();
            }
        }
        return null;
    }

    /** Drops a leading context segment ("/app-api/login" → "/login"). */
    private static String routePath(String raw) {
        String path = raw == null || raw.isEmpty() ? "/" : raw;
        int end = path.indexOf('/', 1);
        String first = path.substring(1, end < 0 ? path.length() : end);
        if (!CONTEXTS.contains(first)) {
            return path;
        }
        return end < 0 ? "/" : path.substring(end);
    }
}
