/*
 * Stand-in server: the project's replacement for the unavailable backend.
 * Runs locally, speaks the app's {S, msg, V} envelope under /zsb/ and keeps its data in memory.
 */
package stubserver;

/**
 * A change of a user's credits (negative score = spent), e.g. exchanging a live or a course, a
 * sign-in or a task (taskId). In seed.json recordTime may be given as daysAgo instead.
 */
public class CreditRecord {
    int userId;
    int score;
    String name;
    int itemsId;
    String recordTime;
    int taskId;
    Integer daysAgo;
}
