/*
 * Stand-in server: the project's replacement for the unavailable backend.
 * Runs locally, speaks the app's {S, msg, V} envelope under /zsb/ and keeps its data in memory.
 */
package stubserver;

/** A category of the exchange centre (course/getCertificateList); courses name it by certificateId. */
public class Certificate {
    int id;
    String name = "";
    String imgUrl = "";
    int orderIndex;
}
