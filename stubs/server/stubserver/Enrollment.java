/*
 * Stand-in server: the project's replacement for the unavailable backend.
 * Runs locally, speaks the app's {S, msg, V} envelope under /zsb/ and keeps its data in memory.
 */
package stubserver;

/**
 * A user's access to a course. source: "buy", "exchange" or "invite". In seed.json the times may
 * be given relative to the server start as beginDaysAgo / endInDays instead of beginTime / endTime.
 */
public class Enrollment {
    int userId;
    int courseId;
    String source = "buy";
    String beginTime;
    String endTime;
    Integer beginDaysAgo;
    Integer endInDays;
}
