/*
 * Stand-in server: the project's replacement for the unavailable backend.
 * Runs locally, speaks the app's {S, msg, V} envelope under /zsb/ and keeps its data in memory.
 */
package stubserver;

/** A login verification code sent (printed) for one phone number. */
public class SmsCode {
    final String phone;
    final String code;
    final long expiresAt;

    SmsCode(String phone, String code, long expiresAt) {
        this.phone = phone;
        this.code = code;
        this.expiresAt = expiresAt;
    }
}
