/*
 * Stand-in server: the project's replacement for the unavailable backend.
 * Runs locally, speaks the app's {S, msg, V} envelope under /zsb/ and keeps its data in memory.
 */
package stubserver;

/** A search word with the searches counted before the server started; provinceId 0 = every province. */
public class HotWord {
    int provinceId;
    String word = "";
    int hits;
}
