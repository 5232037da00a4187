/*
 * Stand-in server: the project's replacement for the unavailable backend.
 * Runs locally, speaks the app's {S, msg, V} envelope under /zsb/ and keeps its data in memory.
 */
package stubserver;

/** A login session: the token the app sends in the "token" header. */
public class Session {
    final String token;
    final int userId;

    Session(String token, int userId) {
        this.token = token;
        this.userId = userId;
    }
}
