// Stand-in for GSYVideoPlayer (com.shuyu:GSYVideoPlayer, not served by any registry here): only the
// members this app calls.
package com.shuyu.gsyvideoplayer;

import android.content.Context;

public final class GSYVideoManager {

    private GSYVideoManager() {
    }

    /**
     * Leaves the full-window player if one is shown; returns whether it did. The stand-in has no
     * full-window player, so this is always false.
     */
    public static boolean backFromWindowFull(Context context) {
        return false;
    }
}
