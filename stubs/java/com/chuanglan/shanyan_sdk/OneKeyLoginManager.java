// Stand-in for the Shanyan one-key login SDK (com.chuanglan.shanyan_sdk, a vendor AAR not served by
// any registry here): only the members this app calls.
package com.chuanglan.shanyan_sdk;

import android.content.Context;
import android.util.Log;

import com.chuanglan.shanyan_sdk.listener.GetPhoneInfoListener;
import com.chuanglan.shanyan_sdk.listener.InitListener;
import com.chuanglan.shanyan_sdk.listener.OneKeyLoginListener;
import com.chuanglan.shanyan_sdk.listener.OpenLoginAuthListener;
import com.chuanglan.shanyan_sdk.tool.ShanYanUIConfig;

/**
 * One-key login answers here as on a phone without the carrier's number service: initialisation,
 * number pre-fetch and opening the auth page all report failure (code {@value #CODE_FAILED}, never
 * the success codes 1022/1000), no auth page is shown and no login token is ever delivered.
 * Callbacks are delivered synchronously, on the calling thread.
 */
public class OneKeyLoginManager {

    /** The SDK's general failure code. */
    private static final int CODE_FAILED = 1023;
    private static final String TAG = "OneKeyLoginManager";

    private static final OneKeyLoginManager INSTANCE = new OneKeyLoginManager();

    private boolean debug;

    private OneKeyLoginManager() {
    }

    public static OneKeyLoginManager getInstance() {
        return INSTANCE;
    }

    /** Turns on logging of the results. */
    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    public void init(Context context, String appId, InitListener listener) {
        String result = "init failed: one-key login service is not available on this device";
        log(result);
        if (listener != null) {
            listener.getInitStatus(CODE_FAILED, result);
        }
    }

    public void getPhoneInfo(GetPhoneInfoListener listener) {
        String result = "pre-fetch failed: no carrier number service";
        log(result);
        if (listener != null) {
            listener.getPhoneInfoStatus(CODE_FAILED, result);
        }
    }

    /** Sets the look of the auth page; no auth page is ever shown here, so it is not kept. */
    public void setAuthThemeConfig(ShanYanUIConfig config) {
    }

    /**
     * Reports to {@code openListener} that the auth page could not be opened. The login listener
     * is never called, since without an auth page the user cannot log in.
     */
    public void openLoginAuth(boolean isFinish, OpenLoginAuthListener openListener,
            OneKeyLoginListener loginListener) {
        String result = "auth page not opened: no carrier number service";
        log(result);
        if (openListener != null) {
            openListener.getOpenLoginAuthStatus(CODE_FAILED, result);
        }
    }

    /** Closes the auth page; none is ever open. */
    public void finishAuthActivity() {
    }

    /** Drops the registered listeners; none is kept after a call returns. */
    public void removeAllListener() {
    }

    private void log(String message) {
        if (debug) {
            Log.d(TAG, message);
        }
    }
}
