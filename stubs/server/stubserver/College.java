/*
 * Stand-in server: the project's replacement for the unavailable backend.
 * Runs locally, speaks the app's {S, msg, V} envelope under /zsb/ and keeps its data in memory.
 */
package stubserver;

import java.util.ArrayList;
import java.util.List;

/** A college of a province with the majors it takes students in. */
public class College {
    int id;
    String name = "";
    int provinceId;
    /** CollegeType id. */
    int typeId;
    /** 0 public, 1 private. */
    int type;
    String imgUrl = "";
    String description = "";
    int orderIndex;
    List<Integer> majorIds = new ArrayList<>();
}
