/*
 * Stand-in server: the project's replacement for the unavailable backend.
 * Runs locally, speaks the app's {S, msg, V} envelope under /zsb/ and keeps its data in memory.
 */
package stubserver;

/** Seed-only: a day of watching one video, daysAgo days before the server start. */
public class WatchRecord {
    int userId;
    int videoId;
    int daysAgo;
    int seconds;
    int lastTime;
}
