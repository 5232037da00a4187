/*
 * Stand-in server: the project's replacement for the unavailable backend.
 * Runs locally, speaks the app's {S, msg, V} envelope under /zsb/ and keeps its data in memory.
 */
package stubserver;

/** A question-bank paper of a subject. paperTypeId: 4 past paper (真题), 1 mock paper (模拟). */
public class Paper {
    int id;
    int subCourseId;
    String paperName = "";
    int paperTypeId;
    int questionNum;
}
