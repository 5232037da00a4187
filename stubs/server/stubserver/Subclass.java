/*
 * Stand-in server: the project's replacement for the unavailable backend.
 * Runs locally, speaks the app's {S, msg, V} envelope under /zsb/ and keeps its data in memory.
 */
package stubserver;

/** A major group (专业大类); hot groups show on the home page. */
public class Subclass {
    int id;
    String name = "";
    String imgUrl = "";
    boolean hot;
    int orderIndex;
}
