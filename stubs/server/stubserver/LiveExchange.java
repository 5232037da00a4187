/*
 * Stand-in server: the project's replacement for the unavailable backend.
 * Runs locally, speaks the app's {S, msg, V} envelope under /zsb/ and keeps its data in memory.
 */
package stubserver;

/** userId has exchanged (or reserved, for a free live) liveId. */
public class LiveExchange {
    int userId;
    int liveId;
}
