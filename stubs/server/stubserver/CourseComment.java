/*
 * Stand-in server: the project's replacement for the unavailable backend.
 * Runs locally, speaks the app's {S, msg, V} envelope under /zsb/ and keeps its data in memory.
 */
package stubserver;

/** A learner's review of a course: score 1-5, likeCount made before the server started (seed). */
public class CourseComment {
    int id;
    int courseId;
    int userId;
    String content = "";
    int score;
    int likeCount;
    /** Seed only: days before the server start; createTime is filled from it. */
    int daysAgo;
    String createTime;
}
