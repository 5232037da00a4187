/*
 * Stand-in server: the project's replacement for the unavailable backend.
 * Runs locally, speaks the app's {S, msg, V} envelope under /zsb/ and keeps its data in memory.
 */
package stubserver;

/** A user's report of a post (kind "post") or a comment (kind "comment"). */
public class Report {
    int id;
    int userId;
    String kind;
    String targetId;
    int reportType;
    String content;
    /** For comments: 1 news, 2 Q&A, 3 post, as the app sends it; 0 for posts. */
    int commentType;
    String createTime;
}
