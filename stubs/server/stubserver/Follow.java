/*
 * Stand-in server: the project's replacement for the unavailable backend.
 * Runs locally, speaks the app's {S, msg, V} envelope under /zsb/ and keeps its data in memory.
 */
package stubserver;

/** followerId follows followeeId. */
public class Follow {
    int followerId;
    int followeeId;
}
