/*
 * Stand-in server: the project's replacement for the unavailable backend.
 * Runs locally, speaks the app's {S, msg, V} envelope under /zsb/ and keeps its data in memory.
 */
package stubserver;

import java.util.ArrayList;
import java.util.List;

/** Province with its question-bank subjects and its cities. */
public class Province {
    int id;
    String initial;
    String name;
    List<Subject> subjects = new ArrayList<>();
    List<City> cities = new ArrayList<>();
}
