// Stand-in for the JPush/JCore Android SDK (cn.jiguang.sdk:jpush/jcore, not served by any registry
// here): only the members this app calls.
package cn.jpush.android.api;

import android.content.Context;
import android.util.Log;

/**
 * Without the push service nothing is registered: calls are accepted, no message ever arrives and
 * the registration id is empty.
 */
public final class JPushInterface {

    private static final String TAG = "JPushInterface";
    private static boolean debugMode;

    private JPushInterface() {
    }

    public static void setDebugMode(boolean debug) {
        debugMode = debug;
    }

    public static void init(Context context) {
        if (debugMode) {
            Log.d(TAG, "init: push service not available, nothing registered");
        }
    }

    /** The alias is not sent anywhere; no result callback follows. */
    public static void setAlias(Context context, int sequence, String alias) {
        if (debugMode) {
            Log.d(TAG, "setAlias(" + sequence + ", " + alias + "): push service not available");
        }
    }

    /** Empty: there is no registration without the push service. */
    public static String getRegistrationID(Context context) {
        return "";
    }
}
