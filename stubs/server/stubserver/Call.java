// Stand-in for the app's backend, which can't be had: a small working replacement that keeps its state in memory.
package stubserver;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * One request as a route sees it: the routed path, the parameters (query string, then a urlencoded body or the
 * text parts of a multipart body), the file parts, the headers, and the authenticated customer.
 */
public final class Call {
    /** A multipart part that carried a filename. */
    public record Upload(String name, String filename, String contentType, byte[] data) {
    }

    private static final Pattern BOUNDARY = Pattern.compile("(?i)boundary=\"?([^\";]+)\"?");
    private static final Pattern NAME = Pattern.compile("(?i);\\s*name=\"([^\"]*)\"");
    private static final Pattern FILENAME = Pattern.compile("(?i);\\s*filename=\"([^\"]*)\"");
    private static final Pattern CONTENT_TYPE = Pattern.compile("(?im)^content-type:\\s*([^\r\n]+)");
    private static final byte[] HEAD_END = {'\r', '\n', '\r', '\n'};

    private final String path;
    private final Headers headers;
    private final Map<String, String> params;
    private final List<Upload> files;
    Customer user;

    private Call(String path, Headers headers, Map<String, String> params, List<Upload> files) {
        this.path = path;
        this.headers = headers;
        this.params = Collections.unmodifiableMap(params);
        this.files = Collections.unmodifiableList(files);
    }

    static Call read(HttpExchange ex, String path) throws IOException {
        Map<String, String> params = new LinkedHashMap<>();
        List<Upload> files = new ArrayList<>();
        parseForm(ex.getRequestURI().getRawQuery(), params);
        byte[] body = ex.getRequestBody().readAllBytes();
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.toLowerCase(Locale.ROOT).startsWith("multipart/form-data")) {
            parseMultipart(body, type, params, files);
        } else {
            parseForm(new String(body, StandardCharsets.UTF_8), params);
        }
        return new Call(path, ex.getRequestHeaders(), params, files);
    }

    /** The path the route table matched, without the context segment. */
    public String path() {
        return path;
    }

    /** The parameter, or null. */
    public String param(String name) {
        return params.get(name);
    }

    /** The parameter, which must be present and not blank (else E0400). */
    public String required(String name) throws ApiError {
        String value = params.get(name);
        if (value == null || value.isBlank()) {
            throw ApiError.badParam(name);
        }
        return value;
    }

    public Map<String, String> params() {
        return params;
    }

    /** The first value of a request header (name is case-insensitive), or null. */
    public String header(String name) {
        return headers.getFirst(name);
    }

    /** The signed-in customer; never null on a non-public route, always null on a public one. */
    public Customer user() {
        return user;
    }

    public List<Upload> files() {
        return files;
    }

    /** The first file part with that name, or null. */
    public Upload file(String name) {
        for (Upload u : files) {
            if (u.name().equals(name)) {
                return u;
            }
        }
        return null;
    }

    private static void parseForm(String text, Map<String, String> into) {
        if (text == null || text.isEmpty()) {
            return;
        }
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }

    private static void parseMultipart(byte[] body, String type, Map<String, String> params, List<Upload> files) {
        Matcher boundary = BOUNDARY.matcher(type);
        if (!boundary.find()) {
            return;
        }
        byte[] first = ("--" + boundary.group(1)).getBytes(StandardCharsets.ISO_8859_1);
        byte[] between = ("\r\n--" + boundary.group(1)).getBytes(StandardCharsets.ISO_8859_1);
        int at = indexOf(body, first, 0);
        int headStart = at < 0 ? -1 : at + first.length;
        // each delimiter is followed by CRLF and a part, or by "--" after the last part
        while (headStart >= 0 && headStart + 2 <= body.length && body[headStart] == '\r') {
            int headEnd = indexOf(body, HEAD_END, headStart + 2);
            int dataEnd = headEnd < 0 ? -1 : indexOf(body, between, headEnd + HEAD_END.length);
            if (dataEnd < 0) {
                return;
            }
            String head = new String(body, headStart + 2, headEnd - headStart - 2, StandardCharsets.UTF_8);
            byte[] data = Arrays.copyOfRange(body, headEnd + HEAD_END.length, dataEnd);
            String name = group(NAME, head);
            String filename = group(FILENAME, head);
            if (name != null && filename == null) {
                params.put(name, new String(data, StandardCharsets.UTF_8));
            } else if (name != null) {
                files.add(new Upload(name, filename, group(CONTENT_TYPE, head), data));
            }
            headStart = dataEnd + between.length;
        }
    }

    private static String group(Pattern p, String text) {
        Matcher m = p.matcher(text);
        return m.find() ? m.group(1).trim() : null;
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = from; i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) {
                if (hay[i + j] != needle[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}
