/*
 * Stand-in server: the project's replacement for the unavailable backend.
 * Runs locally, speaks the app's {S, msg, V} envelope under /zsb/ and keeps its data in memory.
 */
package stubserver;

import com.sun.net.httpserver.Headers;

import java.io.ByteArrayOutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * One incoming call: verb, path below /zsb/, query-string parameters and headers.
 * The app sends its parameters in the query string for every verb (POST too), so a body is only
 * read for multipart uploads (see parts()) and for the one form post (the feedback form, whose
 * application/x-www-form-urlencoded fields join the parameters; the query string wins on a
 * clash). Unknown keys (such as the signing keys timestamp and sign) are simply not asked for.
 */
public class Request {
    /** Value of the token header for a guest. */
    public static final String GUEST_TOKEN = "-1";

    private final String method;
    private final String path;
    private final Map<String, String> params;
    private final Headers headers;
    private final String origin;
    private final List<Multipart.Part> parts;

    public Request(String method, String path, String rawQuery, Headers headers) {
        this(method, path, rawQuery, headers, "http://127.0.0.1", Collections.emptyList());
    }

    /**
     * origin is "http://host:port" as this server is reached (used to build absolute URLs);
     * parts are the multipart/form-data parts of the body (empty for any other request).
     */
    public Request(String method, String path, String rawQuery, Headers headers, String origin,
            List<Multipart.Part> parts) {
        this(method, path, rawQuery, headers, origin, parts, null);
    }

    /** As above, plus the raw application/x-www-form-urlencoded body (null when there is none). */
    public Request(String method, String path, String rawQuery, Headers headers, String origin,
            List<Multipart.Part> parts, String rawForm) {
        this.method = method;
        this.path = path;
        Map<String, String> all = parseQuery(rawQuery);
        for (Map.Entry<String, String> field : parseQuery(rawForm).entrySet()) {
            all.putIfAbsent(field.getKey(), field.getValue());
        }
        this.params = Collections.unmodifiableMap(all);
        this.headers = headers;
        this.origin = origin;
        this.parts = Collections.unmodifiableList(new ArrayList<>(parts));
    }

    public String method() {
        return method;
    }

    /** Path relative to /zsb/, without leading or trailing slash, e.g. "login/fastLogin". */
    public String path() {
        return path;
    }

    public Map<String, String> params() {
        return params;
    }

    /** The trimmed parameter, or null when it is absent. */
    public String param(String name) {
        String value = params.get(name);
        return value == null ? null : value.trim();
    }

    /** The trimmed parameter, or the default when it is absent or empty. */
    public String param(String name, String defaultValue) {
        String value = param(name);
        return value == null || value.isEmpty() ? defaultValue : value;
    }

    /** The parameter as an int, or the default when it is absent, empty or not a number. */
    public int intParam(String name, int defaultValue) {
        String value = param(name);
        if (value == null || value.isEmpty()) {
            return defaultValue;
        }
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    /** "http://host:port" of this server as the caller reached it, without a trailing slash. */
    public String origin() {
        return origin;
    }

    /**
     * An absolute URL for a stored address: "" stays "", an address starting with http:// or
     * https:// is kept, anything else is taken as a path on this server (e.g. "files/a.png"
     * becomes "http://127.0.0.1:9094/files/a.png").
     */
    public String absoluteUrl(String address) {
        if (address == null || address.isEmpty()) {
            return "";
        }
        if (address.startsWith("http://") || address.startsWith("https://")) {
            return address;
        }
        return origin + (address.startsWith("/") ? "" : "/") + address;
    }

    /** The multipart/form-data parts of the body, in order; empty for any other request. */
    public List<Multipart.Part> parts() {
        return parts;
    }

    /** The trimmed parameter as a boolean ("true"/"1" are true), or the default when absent or empty. */
    public boolean boolParam(String name, boolean defaultValue) {
        String value = param(name);
        if (value == null || value.isEmpty()) {
            return defaultValue;
        }
        return "true".equalsIgnoreCase(value) || "1".equals(value);
    }

    /** The parameter as an int; ends the call with S=4004 when it is absent or not a number. */
    public int requireInt(String name) {
        String value = param(name);
        if (value == null || value.isEmpty()) {
            throw new ApiException(4004, "缺少参数 " + name);
        }
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            throw new ApiException(4004, "参数 " + name + " 不是数字");
        }
    }

    /** The trimmed parameter; ends the call with S=4004 when it is absent or empty. */
    public String require(String name) {
        String value = param(name);
        if (value == null || value.isEmpty()) {
            throw new ApiException(4004, "缺少参数 " + name);
        }
        return value;
    }

    public String header(String name) {
        return headers == null ? null : headers.getFirst(name);
    }

    /** The session token from the "token" header, or null for a guest ("-1", empty or absent). */
    public String token() {
        String token = header("token");
        if (token == null) {
            return null;
        }
        token = token.trim();
        return token.isEmpty() || GUEST_TOKEN.equals(token) ? null : token;
    }

    /** Splits a raw query string; the first occurrence of a key wins, a key without "=" maps to "". */
    static Map<String, String> parseQuery(String rawQuery) {
        Map<String, String> result = new LinkedHashMap<>();
        if (rawQuery == null || rawQuery.isEmpty()) {
            return result;
        }
        for (String pair : rawQuery.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = decode(eq < 0 ? pair : pair.substring(0, eq));
            String value = eq < 0 ? "" : decode(pair.substring(eq + 1));
            if (!key.isEmpty()) {
                result.putIfAbsent(key, value);
            }
        }
        return result;
    }

    /**
     * Decodes one query component as UTF-8. Well-formed ASCII input goes through URLDecoder;
     * anything else (a stray "%", raw bytes the HTTP server handed over as ISO-8859-1 chars)
     * is decoded byte by byte, keeping what cannot be decoded as it is.
     */
    static String decode(String s) {
        boolean ascii = s.chars().allMatch(c -> c < 0x80);
        if (ascii) {
            try {
                return URLDecoder.decode(s, StandardCharsets.UTF_8);
            } catch (IllegalArgumentException e) {
                // malformed escape: fall through to the lenient decoder
            }
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        int i = 0;
        while (i < s.length()) {
            char c = s.charAt(i);
            if (c == '%' && i + 2 < s.length() && isHex(s.charAt(i + 1)) && isHex(s.charAt(i + 2))) {
                bytes.write(Integer.parseInt(s.substring(i + 1, i + 3), 16));
                i += 3;
            } else if (c == '+') {
                bytes.write(' ');
                i++;
            } else if (c < 0x100) {
                bytes.write(c);
                i++;
            } else {
                int codePoint = s.codePointAt(i);
                byte[] encoded = new String(Character.toChars(codePoint)).getBytes(StandardCharsets.UTF_8);
                bytes.write(encoded, 0, encoded.length);
                i += Character.charCount(codePoint);
            }
        }
        return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
    }

    private static boolean isHex(char c) {
        return Character.digit(c, 16) >= 0;
    }
}
