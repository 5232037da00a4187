/*
 * Stand-in server: the project's replacement for the unavailable backend.
 * Runs locally, speaks the app's {S, msg, V} envelope under /zsb/ and keeps its data in memory.
 */
package stubserver;

/**
 * A live class. state: 1 upcoming, 2 live, 3 ended, 4 replay. xkwMoney is its price in credits
 * (0 = free). A live with a replayUrl is listed among past lives; kcId is the course that
 * includes it (a user enrolled in that course gets the live without paying).
 */
public class Live {
    int id;
    int provinceId;
    int subCourseId;
    String title = "";
    String teacherName = "";
    String teacherPic = "";
    String coverUrl = "";
    String bTime = "";
    String eTime = "";
    String duration = "";
    int state;
    int xkwMoney;
    String roomId = "";
    String replayUrl = "";
    int kcId;
    /** Exchanges made before the server started (seed); live exchanges are added on top. */
    int exchangeNum;
}
