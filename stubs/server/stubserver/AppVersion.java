/*
 * Stand-in server: the project's replacement for the unavailable backend.
 * Runs locally, speaks the app's {S, msg, V} envelope under /zsb/ and keeps its data in memory.
 */
package stubserver;

/**
 * A released app version (my/getLatestVersion). The server writes a small APK-like file named
 * fileName into its files folder at start and links to it.
 */
public class AppVersion {
    /** Platform as the app asks for it: 2 = Android. */
    int type;
    int versionCode;
    String version = "";
    String content = "";
    String fileName = "";
    String iosVersion = "";
}
