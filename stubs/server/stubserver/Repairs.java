// Stand-in for the app's backend, which can't be had: a small working replacement that keeps its state in memory.
package stubserver;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.function.ToIntFunction;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Repair endpoints (server.md §3.9): workers with their comments, favourites, the price lists of services and
 * of the vendors' materials, and booking a repair.
 */
final class Repairs {
    private static final int PAGE_SIZE = 10;
    private static final String BY_SYNTHESIS = "evaluate_synthesis desc";
    private static final Pattern PHOTO_PART = Pattern.compile("_fire_(\\d{1,4})");

    /** The app's WorkerInfo; evaluates only in the detail. */
    private record WorkerInfo(String id, String workerRealName, String workerNumber, String workerHeadPic,
            String workerStars, String workerOrderTimes, String evaluateSynthesis, String evaluatePro,
            String evaluateLinkup, String evaluateTime, int evaluatesCount, Boolean isFavorite,
            List<CommentInfo> evaluates, String workerIntroduction, String supplierId, String supplierName,
            String areaId, String latitude, String longitude, String phone, String createTime) {
    }

    private record WorkerList(List<WorkerInfo> list) {
    }

    /** The app's CommentInfo; customer is the part of UserInfo it shows. */
    private record CommentInfo(String createTime, Commenter customer, List<Media> medias, String evaluateSynthesis,
            String evaluateBody) {
    }

    private record Commenter(String realname, String headPic) {
    }

    private record ServiceInfo(String id, String serviceName, String serviceCost, String serviceDesc,
            String createTime, List<Media> medias) {
    }

    private record ServiceList(List<ServiceInfo> list) {
    }

    private record MaterialInfo(String id, String materialName, String materialCost, String vendorId,
            String materialDesc, String createTime, List<Media> medias) {
    }

    /** The app's MaterialDetail: one vendor with its materials. */
    private record MaterialDetail(String id, String vendorName, String createTime, List<MaterialInfo> materials) {
    }

    private record MaterialList(List<MaterialDetail> list) {
    }

    private final Store store;

    private Repairs(GasServer server) {
        this.store = server.store();
    }

    static void register(GasServer s) {
        Repairs r = new Repairs(s);
        s.route("/api/customer/repair/worker/list", false, r::workers);
        s.route("/api/worker/detail", false, r::worker);
        s.route("/api/customer/repair/worker/favorite", false, r::favourite);
        s.route("/api/customer/repair/worker/favorite/list", false, r::favourites);
        s.route("/api/public/basic/service/list", true, r::services);
        s.route("/api/repair/order/service/detail", false, r::service);
        s.route("/api/repair/order/material/detail", false, r::material);
        s.route("/api/public/basic/vendor/list", true, r::vendors);
        s.route("/api/customer/repair/order/add", false, r::book);
    }

    /**
     * Body: {"list":[WorkerInfo]}, one page of the workers of supplierId in the city areaId whose name contains
     * keyword (each only when given), in orderBy order; "distance" counts from lat/lng and keeps the default
     * order without them.
     */
    private Object workers(Call c) throws ApiError {
        String supplierId = given(c, "supplierId");
        String city = given(c, "areaId");
        String keyword = given(c, "keyword");
        double[] from = position(c);
        String orderBy = given(c, "orderBy");
        Comparator<Worker> bySynthesis = Comparator.comparingDouble(w -> -w.average(Worker.Comment::evaluateSynthesis));
        Comparator<Worker> order = switch (orderBy == null ? BY_SYNTHESIS : orderBy) {
            case BY_SYNTHESIS -> bySynthesis;
            case "worker_order_times desc" -> Comparator.comparingInt(w -> -w.workerOrderTimes);
            case "worker_stars desc" -> Comparator.comparingInt(w -> -w.workerStars);
            case "distance" -> from == null ? bySynthesis : Comparator.comparingDouble(w -> km(from, w));
            default -> throw ApiError.badParam("orderBy");
        };
        List<Worker> found = store.workers().stream()
                .filter(w -> supplierId == null || supplierId.equals(w.supplierId))
                .filter(w -> city == null || city.equals(w.areaId))
                .filter(w -> keyword == null || w.workerRealName.contains(keyword))
                .sorted(order.thenComparingLong(w -> w.id))
                .toList();
        return new WorkerList(page(found, c).stream().map(w -> info(w, c.user(), null)).toList());
    }

    /** Body: WorkerInfo with isFavorite for the caller and page {@code page} of the comments, newest first. */
    private Object worker(Call c) throws ApiError {
        Worker w = worker(c, "id");
        List<Worker.Comment> newestFirst = new ArrayList<>(w.comments);
        Collections.reverse(newestFirst);
        return info(w, c.user(), page(newestFirst, c).stream().map(this::comment).toList());
    }

    /** flag "true" adds workerUserId to the caller's favourites, "false" removes it. */
    private Object favourite(Call c) throws ApiError {
        Worker w = worker(c, "workerUserId");
        String flag = c.required("flag");
        if (!flag.equals("true") && !flag.equals("false")) {
            throw ApiError.badParam("flag");
        }
        store.setFavourite(c.user().id, w.id, Boolean.parseBoolean(flag));
        return null;
    }

    /** Body: [WorkerInfo], one page of the caller's favourites, newest first. */
    private Object favourites(Call c) throws ApiError {
        List<Worker> all = store.favourites(c.user().id).stream().map(store::worker).toList();
        return page(all, c).stream().map(w -> info(w, c.user(), null)).toList();
    }

    /** Body: {"list":[ServiceInfo]}, one page of the services whose name contains keyword. */
    private Object services(Call c) throws ApiError {
        String keyword = given(c, "keyword");
        List<Store.Service> found = store.services().stream()
                .filter(x -> keyword == null || x.serviceName().contains(keyword)).toList();
        return new ServiceList(page(found, c).stream().map(Repairs::serviceInfo).toList());
    }

    private Object service(Call c) throws ApiError {
        long id = positive(c, "id");
        return store.services().stream().filter(x -> x.id() == id).findFirst().map(Repairs::serviceInfo)
                .orElseThrow(() -> ApiError.badParam("id"));
    }

    private Object material(Call c) throws ApiError {
        long id = positive(c, "id");
        for (Store.Vendor v : store.vendors()) {
            for (Store.Material m : v.materials()) {
                if (m.id() == id) {
                    return materialInfo(v, m);
                }
            }
        }
        throw ApiError.badParam("id");
    }

    /**
     * Body: {"list":[MaterialDetail]}, one page of vendors, each with its materials whose name contains keyword
     * (all of them when the vendor's name does); vendors left without any are dropped.
     */
    private Object vendors(Call c) throws ApiError {
        String keyword = given(c, "keyword");
        List<MaterialDetail> found = store.vendors().stream()
                .map(v -> new MaterialDetail(String.valueOf(v.id()), v.vendorName(), String.valueOf(v.createTime()),
                        v.materials().stream()
                                .filter(m -> keyword == null || v.vendorName().contains(keyword)
                                        || m.materialName().contains(keyword))
                                .map(m -> materialInfo(v, m)).toList()))
                .filter(d -> !d.materials().isEmpty())
                .toList();
        return new MaterialList(page(found, c));
    }

    /**
     * Books a repair (loopj: multipart with photos _fire_0…, else urlencoded): serviceTime (epoch ms),
     * supplierId, orderCustomerAddress, orderCustomerDesc, and workerUserId or, for an open request,
     * orderCustomerPhone. Refused while the customer has an unpaid order. No body.
     */
    private Object book(Call c) throws ApiError {
        Customer who = c.user();
        if (store.orders(who.id).stream().anyMatch(o -> o.orderStatus == Order.UNPAID)) {
            throw new ApiError("EE007", "您还有未付款的订单，请前往结清！");
        }
        Order o = new Order();
        o.customerUserId = who.id;
        o.serviceTime = positive(c, "serviceTime");
        o.supplierId = c.required("supplierId");
        if (store.supplier(o.supplierId) == null) {
            throw ApiError.badParam("supplierId");
        }
        o.orderCustomerAddress = c.required("orderCustomerAddress").trim();
        o.orderCustomerDesc = c.required("orderCustomerDesc").trim();
        Worker w = given(c, "workerUserId") == null ? null : worker(c, "workerUserId");
        if (w != null) {
            o.workerUserId = w.id;
        } else {
            o.orderCustomerPhone = c.required("orderCustomerPhone").trim();
        }
        o.customerMedias = c.files().stream()
                .filter(f -> PHOTO_PART.matcher(f.name()).matches())
                .sorted(Comparator.comparingInt(f -> photoIndex(f.name())))
                .map(f -> store.addFile(f.filename(), f.data()))
                .toList();
        store.addOrder(o);
        if (w != null) {
            w.workerOrderTimes++;
        }
        return null;
    }

    private WorkerInfo info(Worker w, Customer who, List<CommentInfo> evaluates) {
        Supplier s = store.supplier(w.supplierId);
        return new WorkerInfo(String.valueOf(w.id), w.workerRealName, w.workerNumber, w.workerHeadPic,
                String.valueOf(w.workerStars), String.valueOf(w.workerOrderTimes),
                score(w, Worker.Comment::evaluateSynthesis), score(w, Worker.Comment::evaluatePro),
                score(w, Worker.Comment::evaluateLinkup), score(w, Worker.Comment::evaluateTime),
                w.comments.size(), store.favourites(who.id).contains(w.id), evaluates, w.workerIntroduction,
                w.supplierId, s == null ? null : s.name, w.areaId, String.valueOf(w.latitude),
                String.valueOf(w.longitude), w.phone, String.valueOf(w.createTime));
    }

    private CommentInfo comment(Worker.Comment x) {
        Customer by = store.customer(x.customerId());
        Commenter who = by == null ? null : new Commenter(
                by.realname != null ? by.realname : by.phone.substring(0, 3) + "****" + by.phone.substring(7),
                by.headPic);
        return new CommentInfo(String.valueOf(x.createTime()), who, Media.of(x.medias()),
                String.valueOf(x.evaluateSynthesis()), x.evaluateBody());
    }

    private static ServiceInfo serviceInfo(Store.Service x) {
        return new ServiceInfo(String.valueOf(x.id()), x.serviceName(), x.serviceCost(), x.serviceDesc(),
                String.valueOf(x.createTime()), Media.of(x.medias()));
    }

    private static MaterialInfo materialInfo(Store.Vendor v, Store.Material m) {
        return new MaterialInfo(String.valueOf(m.id()), m.materialName(), m.materialCost(), String.valueOf(v.id()),
                m.materialDesc(), String.valueOf(m.createTime()), Media.of(m.medias()));
    }

    private static String score(Worker w, ToIntFunction<Worker.Comment> score) {
        return String.format(Locale.ROOT, "%.1f", w.average(score));
    }

    /** The worker named by the parameter, which must exist. */
    private Worker worker(Call c, String name) throws ApiError {
        Worker w = store.worker(positive(c, name));
        if (w == null) {
            throw ApiError.badParam(name);
        }
        return w;
    }

    /** Page {@code page} (1-based, 1 when not sent) of PAGE_SIZE items. */
    private static <T> List<T> page(List<T> all, Call c) throws ApiError {
        String p = given(c, "page");
        long page = p == null ? 1 : positive(c, "page");
        long from = (page - 1) * PAGE_SIZE;
        return from >= all.size() ? List.of() : all.subList((int) from, (int) Math.min(all.size(), from + PAGE_SIZE));
    }

    /** The required parameter as a positive whole number. */
    private static long positive(Call c, String name) throws ApiError {
        try {
            long n = Long.parseLong(c.required(name).trim());
            if (n > 0) {
                return n;
            }
        } catch (NumberFormatException e) {
            // answered below
        }
        throw ApiError.badParam(name);
    }

    /** lat and lng in decimal degrees, or null when they were not sent. */
    private static double[] position(Call c) throws ApiError {
        if (given(c, "lat") == null || given(c, "lng") == null) {
            return null;
        }
        try {
            return new double[] {Double.parseDouble(c.param("lat")), Double.parseDouble(c.param("lng"))};
        } catch (NumberFormatException e) {
            throw ApiError.badParam("lat");
        }
    }

    /** Great-circle distance in km. */
    private static double km(double[] from, Worker w) {
        double dLat = Math.toRadians(w.latitude - from[0]);
        double dLng = Math.toRadians(w.longitude - from[1]);
        double a = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(from[0]))
                * Math.cos(Math.toRadians(w.latitude)) * Math.pow(Math.sin(dLng / 2), 2);
        return 2 * 6371 * Math.asin(Math.sqrt(a));
    }

    private static int photoIndex(String part) {
        Matcher m = PHOTO_PART.matcher(part);
        return m.matches() ? Integer.parseInt(m.group(1)) : 0;
    }

    /** The parameter trimmed, or null when absent or blank. */
    private static String given(Call c, String name) {
        String v = c.param(name);
        return v == null || v.isBlank() ? null : v.trim();
    }
}
