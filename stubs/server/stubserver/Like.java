/*
 * Stand-in server: the project's replacement for the unavailable backend.
 * Runs locally, speaks the app's {S, msg, V} envelope under /zsb/ and keeps its data in memory.
 */
package stubserver;

/**
 * A like by a user: kind "news", "problem", "post" or "comment"; targetId is the liked item's id
 * as text (comment ids are strings).
 */
public class Like {
    int userId;
    String kind;
    String targetId;
}
