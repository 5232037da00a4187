// Stand-in for GSYVideoPlayer (com.shuyu:GSYVideoPlayer, not served by any registry here): only the
// members this app calls.
package com.shuyu.gsyvideoplayer.utils;

import android.app.Activity;
import android.content.pm.ActivityInfo;

import com.shuyu.gsyvideoplayer.video.base.GSYBaseVideoPlayer;

/**
 * Switches the activity between portrait and landscape for the player. Clicks rotate through
 * {@link Activity#setRequestedOrientation}; there is no orientation sensor listener here.
 */
public class OrientationUtils {

    private final Activity activity;
    /** 0 = portrait, otherwise landscape. */
    private int isLand;

    public OrientationUtils(Activity activity, GSYBaseVideoPlayer player) {
        this.activity = activity;
    }

    /** Turns sensor-driven rotation on or off; the stand-in has no sensor rotation. */
    public void setEnable(boolean enable) {
    }

    /** Toggles between landscape and portrait, as the full-screen button does. */
    public void resolveByClick() {
        if (isLand == 0) {
            isLand = 1;
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            isLand = 0;
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    /** Goes back to portrait if the activity was turned to landscape. */
    public void backToProtVideo() {
        if (isLand != 0) {
            isLand = 0;
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    /** Sets the current state: 0 = portrait, otherwise landscape. */
    public void setIsLand(int isLand) {
        this.isLand = isLand;
    }

    /** Stops listening to the orientation sensor; none is registered here. */
    public void releaseListener() {
    }
}
