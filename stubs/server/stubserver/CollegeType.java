/*
 * Stand-in server: the project's replacement for the unavailable backend.
 * Runs locally, speaks the app's {S, msg, V} envelope under /zsb/ and keeps its data in memory.
 */
package stubserver;

/** A college category used as a filter (综合类, 理工类, ...). */
public class CollegeType {
    int id;
    String name = "";
    int orderIndex;
}
