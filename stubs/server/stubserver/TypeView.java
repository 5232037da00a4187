/*
 * Stand-in server: the project's replacement for the unavailable backend.
 * Runs locally, speaks the app's {S, msg, V} envelope under /zsb/ and keeps its data in memory.
 */
package stubserver;

/**
 * A filter entry as the app reads it (its CourseSchoolMajorTypeBean): college types, major
 * groups and live subjects. subjectId repeats id for subjects and is 0 otherwise.
 */
public class TypeView {
    final String name;
    final int subjectId;
    final int id;
    final String imgUrl;
    final int orderIndex;
    final int state;

    TypeView(String name, int subjectId, int id, String imgUrl, int orderIndex) {
        this.name = name;
        this.subjectId = subjectId;
        this.id = id;
        this.imgUrl = imgUrl;
        this.orderIndex = orderIndex;
        this.state = 1;
    }
}
