/*
 * Stand-in server: the project's replacement for the unavailable backend.
 * Runs locally, speaks the app's {S, msg, V} envelope under /zsb/ and keeps its data in memory.
 */
package stubserver;

/** A file received through an upload endpoint, stored in the files folder under name. */
public class Upload {
    final String name;
    final int userId;
    final int type;
    final String originalName;

    Upload(String name, int userId, int type, String originalName) {
        this.name = name;
        this.userId = userId;
        this.type = type;
        this.originalName = originalName;
    }
}
