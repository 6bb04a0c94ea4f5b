// Stand-in for the app's backend, which can't be had: a small working replacement that keeps its state in memory.
package stubserver;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Stream;
import javax.imageio.ImageIO;

/**
 * All server state, in memory, seeded from /stubserver/data.json on the class path.
 * Not thread-safe by itself: GasServer runs every route, and its own accessors, while holding this object's lock.
 */
final class Store {
    private static final String SEED = "/stubserver/data.json";
    private static final long CODE_TTL_MS = 10 * 60 * 1000;
    private static final String PNG = "image/png";
    private static final String APK = "application/vnd.android.package-archive";

    private record SentCode(String code, long expires) {
    }

    /** A repair service on the price list; medias are image paths relative to /api/public/download/. */
    record Service(long id, String serviceName, String serviceCost, String serviceDesc, long createTime,
            List<String> medias) {
    }

    /** A material on the price list, sold by the vendor that holds it. */
    record Material(long id, String materialName, String materialCost, String materialDesc, long createTime,
            List<String> medias) {
    }

    record Vendor(long id, String vendorName, long createTime, List<Material> materials) {
    }

    /** A customer's service address. */
    record Address(long id, long customerId, String city, String address) {
    }

    /** Something to buy with points; goodsUrl is an image path relative to /api/public/download/. */
    record Goods(long id, String name, String goodsUrl, String goodsDesc, int exchangePoint, long createTime) {
    }

    /** One movement of a customer's points: state 0 spent (an exchange or a payment), 1 earned. */
    record PointsEntry(long id, long customerId, long createTime, String name, int state, String goodsUrl,
            int points) {
    }

    /**
     * A release of the app; apkFile and patchFile (a bsdiff patch from versionCode - 1, or null) are paths
     * relative to /api/public/download/.
     */
    record Version(long versionId, String packageName, int versionCode, String versionNumber, String versionDesc,
            boolean versionForce, long createTime, String apkFile, String patchFile) {
    }

    record Feedback(long customerId, long createTime, String description) {
    }

    /** One movement of a customer's app wallet (balance): type 1 a top-up, 2 a spend. */
    record WalletEntry(long id, long customerId, long createTime, String tradeType, String tradeDesc, int type,
            String amount) {
    }

    private final SecureRandom random = new SecureRandom();
    private final List<Customer> customers = new ArrayList<>();
    private final Map<String, SentCode> codes = new HashMap<>();
    private final Map<String, String> verTokenPhones = new HashMap<>();
    private final List<Supplier> suppliers = new ArrayList<>();
    private final List<Worker> workers = new ArrayList<>();
    private final List<Service> services = new ArrayList<>();
    private final List<Vendor> vendors = new ArrayList<>();
    private final List<Address> addresses = new ArrayList<>();
    /** Customer id → favourite worker ids, newest first. */
    private final Map<Long, List<Long>> favourites = new HashMap<>();
    private final List<Order> orders = new ArrayList<>();
    private final List<Goods> goods = new ArrayList<>();
    private final List<PointsEntry> points = new ArrayList<>();
    private final List<Version> versions = new ArrayList<>();
    private final List<Feedback> feedback = new ArrayList<>();
    private final List<WalletEntry> wallet = new ArrayList<>();
    /** Gas accounts, their bindings to customers, and trades. */
    private final GasBook gas = new GasBook();
    /** Settings the app reads by key (POINT_MAX, POINT_RATE) and the static pages by name (ABOUT, …). */
    private final Map<String, String> props = new LinkedHashMap<>();
    private final Map<String, String> pages = new LinkedHashMap<>();
    /** Path relative to /api/public/download/ → the file. */
    private final Map<String, Raw> files = new HashMap<>();
    private long nextCustomerId = 1;
    private long nextAddressId = 1;
    private long nextOrderId = 1;
    private long nextFileId = 1;
    private long nextPointsId = 1;
    private long nextVersionId = 1;
    private long nextWalletId = 1;

    static Store load() {
        try (InputStream in = Store.class.getResourceAsStream(SEED)) {
            if (in == null) {
                throw new IllegalStateException(SEED + " is not on the class path");
            }
            JsonObject seed = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
            Store s = new Store();
            for (Customer c : GasServer.GSON.fromJson(seed.get("customers"), Customer[].class)) {
                s.customers.add(c);
                s.nextCustomerId = Math.max(s.nextCustomerId, c.id + 1);
            }
            s.suppliers.addAll(List.of(GasServer.GSON.fromJson(seed.get("suppliers"), Supplier[].class)));
            s.workers.addAll(List.of(GasServer.GSON.fromJson(seed.get("workers"), Worker[].class)));
            s.services.addAll(List.of(GasServer.GSON.fromJson(seed.get("services"), Service[].class)));
            s.vendors.addAll(List.of(GasServer.GSON.fromJson(seed.get("vendors"), Vendor[].class)));
            for (Order o : GasServer.GSON.fromJson(seed.get("orders"), Order[].class)) {
                o.items = o.items.stream().map(i -> i.listName() != null ? i
                        : s.priceItem(i.listType(), i.objectId(), i.listNum())).toList();
                o.orderNo = o.orderNo != null ? o.orderNo : orderNo(o.id, o.createTime);
                s.orders.add(o);
                s.nextOrderId = Math.max(s.nextOrderId, o.id + 1);
            }
            s.goods.addAll(List.of(GasServer.GSON.fromJson(seed.get("goods"), Goods[].class)));
            for (PointsEntry p : GasServer.GSON.fromJson(seed.get("points"), PointsEntry[].class)) {
                s.points.add(p);
                s.nextPointsId = Math.max(s.nextPointsId, p.id() + 1);
            }
            for (Version v : GasServer.GSON.fromJson(seed.get("versions"), Version[].class)) {
                s.versions.add(v);
                s.nextVersionId = Math.max(s.nextVersionId, v.versionId() + 1);
                s.files.put(v.apkFile(), new Raw(APK, ("stand-in APK of " + v.packageName() + " "
                        + v.versionNumber() + ", not an installable package\n").getBytes(StandardCharsets.UTF_8)));
            }
            for (WalletEntry e : GasServer.GSON.fromJson(seed.get("wallet"), WalletEntry[].class)) {
                s.wallet.add(e);
                s.nextWalletId = Math.max(s.nextWalletId, e.id() + 1);
            }
            s.gas.load(seed);
            for (String key : seed.getAsJsonObject("props").keySet()) {
                s.props.put(key, seed.getAsJsonObject("props").get(key).getAsString());
            }
            for (String name : seed.getAsJsonObject("pages").keySet()) {
                s.pages.put(name, seed.getAsJsonObject("pages").get(name).getAsString());
            }
            Stream.of(s.workers.stream().map(w -> w.workerHeadPic),
                    s.workers.stream().flatMap(w -> w.comments.stream()).flatMap(c -> c.medias().stream()),
                    s.services.stream().flatMap(v -> v.medias().stream()),
                    s.vendors.stream().flatMap(v -> v.materials().stream()).flatMap(m -> m.medias().stream()),
                    s.orders.stream().flatMap(o -> Stream.of(o.customerMedias, o.workerMedias))
                            .filter(Objects::nonNull).flatMap(List::stream),
                    s.goods.stream().map(Goods::goodsUrl),
                    s.points.stream().map(PointsEntry::goodsUrl))
                    .flatMap(paths -> paths).filter(Objects::nonNull)
                    .forEach(path -> s.files.computeIfAbsent(path, p -> new Raw(PNG, picture(p))));
            return s;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    Customer customer(String phone) {
        for (Customer c : customers) {
            if (c.phone.equals(phone)) {
                return c;
            }
        }
        return null;
    }

    Customer addCustomer(String phone, String password) {
        Customer c = new Customer();
        c.id = nextCustomerId++;
        c.phone = phone;
        c.password = password;
        c.createTime = System.currentTimeMillis();
        customers.add(c);
        return c;
    }

    /** Makes a fresh 6-digit code for the phone, replacing any earlier one. */
    String newCode(String phone) {
        String code = String.format("%06d", random.nextInt(1_000_000));
        codes.put(phone, new SentCode(code, System.currentTimeMillis() + CODE_TTL_MS));
        return code;
    }

    /** The phone's unused, unexpired code, or null. */
    String pendingCode(String phone) {
        SentCode sent = codes.get(phone);
        return sent == null || sent.expires < System.currentTimeMillis() ? null : sent.code;
    }

    /** True, and the code is used up, when it is the phone's pending code. */
    boolean useCode(String phone, String code) {
        if (code == null || !code.equals(pendingCode(phone))) {
            return false;
        }
        codes.remove(phone);
        return true;
    }

    /** A one-time token standing for "this phone was verified". */
    String newVerToken(String phone) {
        String token = UUID.randomUUID().toString().replace("-", "");
        verTokenPhones.put(token, phone);
        return token;
    }

    /** The phone the token was issued for, or null; the token is used up. */
    String useVerToken(String token) {
        return token == null ? null : verTokenPhones.remove(token);
    }

    List<Supplier> suppliers() {
        return suppliers;
    }

    /** The supplier with this id, or null. */
    Supplier supplier(String supplierId) {
        return suppliers.stream().filter(x -> x.supplierId.equals(supplierId)).findFirst().orElse(null);
    }

    /** The cities that have suppliers, in seed order. */
    List<String> cities() {
        Set<String> cities = new LinkedHashSet<>();
        suppliers.forEach(x -> cities.add(x.city));
        return List.copyOf(cities);
    }

    List<Worker> workers() {
        return workers;
    }

    /** The worker with this id, or null. */
    Worker worker(long id) {
        return workers.stream().filter(w -> w.id == id).findFirst().orElse(null);
    }

    /** The customer with this id, or null. */
    Customer customer(long id) {
        return customers.stream().filter(c -> c.id == id).findFirst().orElse(null);
    }

    List<Service> services() {
        return services;
    }

    List<Vendor> vendors() {
        return vendors;
    }

    /** The customer's addresses, oldest first. */
    List<Address> addresses(long customerId) {
        return addresses.stream().filter(a -> a.customerId() == customerId).toList();
    }

    /** Adds a new address or replaces the one with the same id; returns it. */
    Address putAddress(long customerId, Long id, String city, String address) {
        Address a = new Address(id == null ? nextAddressId++ : id, customerId, city, address);
        addresses.removeIf(x -> x.id() == a.id());
        addresses.add(a);
        addresses.sort((x, y) -> Long.compare(x.id(), y.id()));
        return a;
    }

    /** Removes the customer's address with this id; false when there is none. */
    boolean removeAddress(long customerId, long id) {
        return addresses.removeIf(a -> a.customerId() == customerId && a.id() == id);
    }

    /** The customer's favourite worker ids, newest first. */
    List<Long> favourites(long customerId) {
        return favourites.getOrDefault(customerId, List.of());
    }

    void setFavourite(long customerId, long workerId, boolean on) {
        List<Long> ids = favourites.computeIfAbsent(customerId, k -> new ArrayList<>());
        ids.remove(Long.valueOf(workerId));
        if (on) {
            ids.add(0, workerId);
        }
    }

    /** The customer's orders, newest first. */
    List<Order> orders(long customerId) {
        return orders.stream().filter(o -> o.customerUserId == customerId)
                .sorted((x, y) -> Long.compare(y.id, x.id)).toList();
    }

    /** Gives the order its id, number and creation time, and keeps it. */
    Order addOrder(Order o) {
        o.id = nextOrderId++;
        o.createTime = System.currentTimeMillis();
        o.orderNo = orderNo(o.id, o.createTime);
        orders.add(o);
        return o;
    }

    /** The customer's order with this id, or null. */
    Order order(long customerId, long id) {
        return orders.stream().filter(o -> o.customerUserId == customerId && o.id == id).findFirst().orElse(null);
    }

    /** A bill line for listNum of the service (listType 2) or material (1) with this id, at its current price. */
    Order.Item priceItem(int listType, long objectId, int listNum) {
        if (listType == Order.Item.SERVICE) {
            Service x = services.stream().filter(v -> v.id() == objectId).findFirst()
                    .orElseThrow(() -> new IllegalArgumentException("no service " + objectId));
            return new Order.Item(listType, objectId, x.serviceName(), x.serviceCost(), listNum);
        }
        Material m = vendors.stream().flatMap(v -> v.materials().stream()).filter(v -> v.id() == objectId)
                .findFirst().orElseThrow(() -> new IllegalArgumentException("no material " + objectId));
        return new Order.Item(listType, objectId, m.materialName(), m.materialCost(), listNum);
    }

    /** "R", the creation time as yyyyMMddHHmmss, and the id in 4 digits. */
    private static String orderNo(long id, long createTime) {
        return new SimpleDateFormat("'R'yyyyMMddHHmmss", Locale.ROOT).format(new Date(createTime))
                + String.format("%04d", id);
    }

    List<Goods> goods() {
        return goods;
    }

    /** The customer's points movements, newest first. */
    List<PointsEntry> points(long customerId) {
        return points.stream().filter(p -> p.customerId() == customerId)
                .sorted((x, y) -> Long.compare(y.id(), x.id())).toList();
    }

    /**
     * Records a movement of the customer's points, with a picture for goodsUrl when it has none yet; the balance
     * (Customer.bonusPoints) is the caller's.
     */
    PointsEntry addPoints(long customerId, String name, int state, String goodsUrl, int amount) {
        PointsEntry p = new PointsEntry(nextPointsId++, customerId, System.currentTimeMillis(), name, state,
                goodsUrl, amount);
        points.add(p);
        if (goodsUrl != null) {
            files.computeIfAbsent(goodsUrl, path -> new Raw(PNG, picture(path)));
        }
        return p;
    }

    /** The setting with this key, or null. */
    String prop(String key) {
        return props.get(key);
    }

    Set<String> propKeys() {
        return props.keySet();
    }

    /** The static page's HTML by name (ABOUT, PAYP, REGP), or null. */
    String page(String name) {
        return pages.get(name);
    }

    Set<String> pageNames() {
        return pages.keySet();
    }

    /** The release of the package with the highest versionCode, or null. */
    Version lastVersion(String packageName) {
        return versions.stream().filter(v -> v.packageName().equalsIgnoreCase(packageName))
                .max((x, y) -> Integer.compare(x.versionCode(), y.versionCode())).orElse(null);
    }

    /** Publishes a release, replacing any with the same versionCode; the files go under apk/. */
    Version addVersion(String packageName, int versionCode, String versionNumber, String versionDesc,
            boolean force, byte[] apk, byte[] patch) {
        String base = "apk/" + packageName + "-" + versionCode;
        files.put(base + ".apk", new Raw(APK, apk));
        if (patch != null) {
            files.put(base + ".patch", new Raw("application/octet-stream", patch));
        }
        Version v = new Version(nextVersionId++, packageName, versionCode, versionNumber, versionDesc, force,
                System.currentTimeMillis(), base + ".apk", patch == null ? null : base + ".patch");
        versions.removeIf(x -> x.packageName().equalsIgnoreCase(packageName) && x.versionCode() == versionCode);
        versions.add(v);
        return v;
    }

    void addFeedback(long customerId, String description) {
        feedback.add(new Feedback(customerId, System.currentTimeMillis(), description));
    }

    /** The customer's feedback, oldest first. */
    List<Feedback> feedback(long customerId) {
        return feedback.stream().filter(f -> f.customerId() == customerId).toList();
    }

    /** Records a movement of the customer's wallet; the balance (Customer.balance) is the caller's. */
    WalletEntry addWalletEntry(long customerId, String tradeType, String tradeDesc, int type, String amount) {
        WalletEntry e = new WalletEntry(nextWalletId++, customerId, System.currentTimeMillis(), tradeType, tradeDesc,
                type, amount);
        wallet.add(e);
        return e;
    }

    /** The customer's wallet movements, newest first. */
    List<WalletEntry> walletEntries(long customerId) {
        return wallet.stream().filter(e -> e.customerId() == customerId)
                .sorted((x, y) -> Long.compare(y.id(), x.id())).toList();
    }

    GasBook gas() {
        return gas;
    }

    /** Keeps an uploaded file; returns its path relative to /api/public/download/, ending in its extension. */
    String addFile(String filename, byte[] data) {
        int dot = filename == null ? -1 : filename.lastIndexOf('.');
        String ext = dot < 0 ? "" : filename.substring(dot + 1).toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9]", "");
        String path = "upload/" + nextFileId++ + "." + (ext.isEmpty() ? "png" : ext);
        String type = URLConnection.guessContentTypeFromName(path);
        files.put(path, new Raw(type == null ? PNG : type, data));
        return path;
    }

    /** The file at this path relative to /api/public/download/, or null. */
    Raw file(String path) {
        return files.get(path);
    }

    /** A small PNG, one colour per seeded image path. */
    private static byte[] picture(String path) {
        BufferedImage img = new BufferedImage(96, 96, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(Color.getHSBColor((path.hashCode() & 0xff) / 255f, 0.45f, 0.9f));
        g.fillRect(0, 0, 96, 96);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, "png", out);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return out.toByteArray();
    }
}
