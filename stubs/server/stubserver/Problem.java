/*
 * Stand-in server: the project's replacement for the unavailable backend.
 * Runs locally, speaks the app's {S, msg, V} envelope under /zsb/ and keeps its data in memory.
 */
package stubserver;

/** A Q&A entry (问答); provinceId 0 shows in every province. Counters change as users act. */
public class Problem {
    int id;
    int provinceId;
    int userId;
    String topic = "";
    /** HTML body, rendered at /h5/problem/{id}.html. */
    String content = "";
    String createTime = "";
    int readNum;
    int shareNum;
    int clickUpNum;
    int collectionNum;
    int state = 1;
}
