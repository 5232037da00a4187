/*
 * Stand-in server: the project's replacement for the unavailable backend.
 * Runs locally, speaks the app's {S, msg, V} envelope under /zsb/ and keeps its data in memory.
 */
package stubserver;

/**
 * A comment on a news article, a Q&A entry or a post (kind "news", "problem" or "post").
 * parentId is "" for a top-level comment, else the id of the top-level comment it replies to.
 * state: 1 shown, 9 deleted.
 */
public class Comment {
    String id;
    String kind;
    int targetId;
    String parentId = "";
    int userId;
    String content = "";
    String recordTime = "";
    int clickUpNum;
    int state = 1;
}
