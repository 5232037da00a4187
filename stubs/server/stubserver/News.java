/*
 * Stand-in server: the project's replacement for the unavailable backend.
 * Runs locally, speaks the app's {S, msg, V} envelope under /zsb/ and keeps its data in memory.
 */
package stubserver;

/** A news article (资讯); provinceId 0 shows in every province. Counters change as users act. */
public class News {
    int id;
    int provinceId;
    String newsTitle = "";
    /** HTML body, rendered at /h5/news/{id}.html. */
    String newsContent = "";
    String image = "";
    String createTime = "";
    int readNum;
    int shareNum;
    int clickUpNum;
    int collectionNum;
    int state = 1;
}
