/*
 * Stand-in server: the project's replacement for the unavailable backend.
 * Runs locally, speaks the app's {S, msg, V} envelope under /zsb/ and keeps its data in memory.
 */
package stubserver;

/**
 * A task that earns credits. type 1 = daily (done once a day), 2 = once (done once ever).
 * integral is the credits it gives; completing it grants them at once (see State.completeTask).
 */
public class Task {
    /** Ids the app's task centre knows (TaskActivityNew): the actions that complete them. */
    static final int BIND_WX = 1;
    static final int DAILY_LOGIN = 2;
    static final int READ_POST = 3;
    static final int FOLLOW = 4;
    static final int PUBLISH = 5;
    static final int WATCH_LESSON = 6;
    static final int COMPLETE_PROFILE = 9;
    static final int BIND_PHONE = 11;

    int id;
    String name = "";
    int integral;
    int type;
}
