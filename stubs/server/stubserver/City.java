/*
 * Stand-in server: the project's replacement for the unavailable backend.
 * Runs locally, speaks the app's {S, msg, V} envelope under /zsb/ and keeps its data in memory.
 */
package stubserver;

/** A city of a province (province/getCityList). */
public class City {
    int id;
    String name = "";
}
