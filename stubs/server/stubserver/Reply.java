/*
 * Stand-in server: the project's replacement for the unavailable backend.
 * Runs locally, speaks the app's {S, msg, V} envelope under /zsb/ and keeps its data in memory.
 */
package stubserver;

import com.google.gson.annotations.SerializedName;

/** The app's envelope {"S": int, "msg": String, "V": value-or-null}, plus the HTTP status to send. */
public class Reply {
    @SerializedName("S")
    final int status;
    @SerializedName("msg")
    final String msg;
    @SerializedName("V")
    final Object value;

    final transient int httpStatus;

    Reply(int status, String msg, Object value, int httpStatus) {
        this.status = status;
        this.msg = msg;
        this.value = value;
        this.httpStatus = httpStatus;
    }

    /** S=200, msg "ok", V=value. */
    public static Reply ok(Object value) {
        return new Reply(200, "ok", value, 200);
    }

    /** S=200 with a message of its own. */
    public static Reply ok(String msg, Object value) {
        return new Reply(200, msg, value, 200);
    }

    /** An error envelope (HTTP 200), e.g. S=4001. */
    public static Reply error(int code, String msg) {
        return new Reply(code, msg, null, 200);
    }

    /** An error envelope sent with another HTTP status, e.g. 404. */
    public static Reply error(int code, String msg, int httpStatus) {
        return new Reply(code, msg, null, httpStatus);
    }

    public String toJson() {
        return Json.GSON.toJson(this);
    }
}
