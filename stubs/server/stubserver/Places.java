// Stand-in for the app's backend, which can't be had: a small working replacement that keeps its state in memory.
package stubserver;

import java.util.List;

/** Cities, suppliers (gas companies) and the customer's service addresses (server.md §3.2, §3.3). */
final class Places {
    /** The app's AddressInfo. */
    private record AddressInfo(String id, String city, String address) {
    }

    private final Store store;

    private Places(GasServer server) {
        this.store = server.store();
    }

    static void register(GasServer s) {
        Places p = new Places(s);
        s.route("/api/customer/supplier/city/list", false, c -> p.store.cities());
        s.route("/api/customer/supplier/list", false, p::suppliers);
        s.route("/api/customer/address/list", false, p::addresses);
        s.route("/api/customer/address/add", false, c -> p.save(c, null));
        s.route("/api/customer/address/modify", false, c -> p.save(c, p.ownAddress(c)));
        s.route("/api/customer/address/remove", false, p::remove);
    }

    /** Body: [SupplierInfo] in the city (all for an empty one) whose name contains the keyword. */
    private Object suppliers(Call c) {
        String city = given(c, "city");
        String keyword = given(c, "keyword");
        return store.suppliers().stream()
                .filter(x -> city == null || city.equals(x.city))
                .filter(x -> keyword == null || x.name.contains(keyword))
                .toList();
    }

    /** Body: [AddressInfo] of the signed-in customer; customerUserId is the same customer as the app sends it. */
    private Object addresses(Call c) throws ApiError {
        String id = c.param("customerUserId");
        if (id != null && !id.equals(String.valueOf(c.user().id))) {
            throw ApiError.badParam("customerUserId");
        }
        return addressInfos(c);
    }

    /** Adds (id null) or replaces the address; body: the customer's addresses, as AddressListResult. */
    private Object save(Call c, Long id) throws ApiError {
        store.putAddress(c.user().id, id, c.required("city").trim(), c.required("address").trim());
        return addressInfos(c);
    }

    private Object remove(Call c) throws ApiError {
        store.removeAddress(c.user().id, ownAddress(c));
        return addressInfos(c);
    }

    /** The id parameter, which must name one of the customer's addresses. */
    private long ownAddress(Call c) throws ApiError {
        String id = c.required("id");
        return store.addresses(c.user().id).stream().filter(a -> String.valueOf(a.id()).equals(id))
                .findFirst().orElseThrow(() -> ApiError.badParam("id")).id();
    }

    private List<AddressInfo> addressInfos(Call c) {
        return store.addresses(c.user().id).stream()
                .map(a -> new AddressInfo(String.valueOf(a.id()), a.city(), a.address())).toList();
    }

    /** The parameter trimmed, or null when absent or blank. */
    private static String given(Call c, String name) {
        String v = c.param(name);
        return v == null || v.isBlank() ? null : v.trim();
    }
}
