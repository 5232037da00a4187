// Stand-in for GSYVideoPlayer (com.shuyu:GSYVideoPlayer, not served by any registry here): only the
// members this app calls.
package com.shuyu.gsyvideoplayer.utils;

/** Global video display settings. */
public final class GSYVideoType {

    private GSYVideoType() {
    }

    /** How the video is scaled in its view; nothing is rendered here, so it has no effect. */
    public static void setShowType(int type) {
    }
}
