/*
 * Stand-in server: the project's replacement for the unavailable backend.
 * Runs locally, speaks the app's {S, msg, V} envelope under /zsb/ and keeps its data in memory.
 */
package stubserver;

/** A main-screen activity flag (activity/getActivity); provinceId 0 applies to every province. */
public class ActivityFlag {
    int provinceId;
    /** 1 = the invite activity is on (the app shows its invite popup). */
    int code;
    String message = "";
}
