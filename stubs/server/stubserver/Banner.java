/*
 * Stand-in server: the project's replacement for the unavailable backend.
 * Runs locally, speaks the app's {S, msg, V} envelope under /zsb/ and keeps its data in memory.
 */
package stubserver;

/** A home banner picture; provinceId 0 shows in every province. */
public class Banner {
    int id;
    int provinceId;
    /** Picture address: a path on this server (files/...) or an absolute URL. */
    String picuUrl = "";
    /** Link opened on tap: a path on this server or an absolute URL. */
    String url = "";
    int sortNo;
}
