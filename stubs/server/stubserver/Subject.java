/*
 * Stand-in server: the project's replacement for the unavailable backend.
 * Runs locally, speaks the app's {S, msg, V} envelope under /zsb/ and keeps its data in memory.
 */
package stubserver;

/** Question-bank subject (sub-course) of a province; its id is a string, as in the app. */
public class Subject {
    String id;
    String name;

    Subject() {
    }

    Subject(String id, String name) {
        this.id = id;
        this.name = name;
    }
}
