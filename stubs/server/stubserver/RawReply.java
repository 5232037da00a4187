/*
 * Stand-in server: the project's replacement for the unavailable backend.
 * Runs locally, speaks the app's {S, msg, V} envelope under /zsb/ and keeps its data in memory.
 */
package stubserver;

import java.nio.charset.StandardCharsets;

/** An answer outside the envelope (files, HTML pages, the live service's JSON): status, type and bytes. */
public class RawReply {
    final int httpStatus;
    final String contentType;
    final byte[] body;

    RawReply(int httpStatus, String contentType, byte[] body) {
        this.httpStatus = httpStatus;
        this.contentType = contentType;
        this.body = body;
    }

    public static RawReply bytes(String contentType, byte[] body) {
        return new RawReply(200, contentType, body);
    }

    public static RawReply html(String html) {
        return new RawReply(200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }

    /** HTTP 200 with the object written by the shared Gson, without the envelope. */
    public static RawReply json(Object value) {
        return new RawReply(200, "application/json; charset=utf-8",
                Json.GSON.toJson(value).getBytes(StandardCharsets.UTF_8));
    }

    public static RawReply notFound(String what) {
        return new RawReply(404, "text/plain; charset=utf-8", ("not found: " + what).getBytes(StandardCharsets.UTF_8));
    }
}
