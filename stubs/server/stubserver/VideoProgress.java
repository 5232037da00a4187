/*
 * Stand-in server: the project's replacement for the unavailable backend.
 * Runs locally, speaks the app's {S, msg, V} envelope under /zsb/ and keeps its data in memory.
 */
package stubserver;

/** How far one user got in one lesson video: furthest position, seconds watched, last update. */
public class VideoProgress {
    final int userId;
    final int videoId;
    /** Position reached, in seconds. */
    int lastTime;
    /** Seconds watched in total. */
    int watchedSeconds;
    /** When it last changed (ms since the epoch); the newest marks the user's last watched video. */
    long updatedAt;

    VideoProgress(int userId, int videoId) {
        this.userId = userId;
        this.videoId = videoId;
    }
}
