/*
 * Stand-in server: the project's replacement for the unavailable backend.
 * Runs locally, speaks the app's {S, msg, V} envelope under /zsb/ and keeps its data in memory.
 */
package stubserver;

import java.util.Map;

/**
 * A stored report from a user: the feedback form (kind "feedback") or an error report on a
 * question (kind "correction"). fields keeps every business field as sent.
 */
public class Feedback {
    int id;
    String kind;
    int userId;
    String content;
    Map<String, String> fields;
    String createTime;
}
