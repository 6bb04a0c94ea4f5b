// Stand-in for the app's backend, which can't be had: a small working replacement that keeps its state in memory.
package stubserver;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * All server state, in memory, seeded from /stubserver/data.json on the class path.
 * Not thread-safe by itself: GasServer runs every route, and its own accessors, while holding this object's lock.
 */
final class Store {
    private static final String SEED = "/stubserver/data.json";
    private static final long CODE_TTL_MS = 10 * 60 * 1000;

    private record SentCode(String code, long expires) {
    }

    private final SecureRandom random = new SecureRandom();
    private final List<Customer> customers = new ArrayList<>();
    private final Map<String, SentCode> codes = new HashMap<>();
    private final Map<String, String> verTokenPhones = new HashMap<>();
    private long nextCustomerId = 1;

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
}
