/*
 * Stand-in server: the project's replacement for the unavailable backend.
 * Runs locally, speaks the app's {S, msg, V} envelope under /zsb/ and keeps its data in memory.
 */
package stubserver;

/** A change of a user's credits (negative score = spent), e.g. exchanging a live. */
public class CreditRecord {
    int userId;
    int score;
    String name;
    int itemsId;
    String recordTime;
}
