/*
 * Stand-in server: the project's replacement for the unavailable backend.
 * Runs locally, speaks the app's {S, msg, V} envelope under /zsb/ and keeps its data in memory.
 */
package stubserver;

/** A major (专业) of one Subclass. */
public class Major {
    int id;
    String name = "";
    int subclassId;
    String majorImgUrl = "";
    String studyTime = "";
    /** Exam subjects as text. */
    String subjects = "";
    String summarize = "";
    String description = "";
    int orderIndex;
}
