// Stand-in for GSYVideoPlayer (com.shuyu:GSYVideoPlayer, not served by any registry here): only the
// members this app calls.
package com.shuyu.gsyvideoplayer.builder;

import com.shuyu.gsyvideoplayer.listener.LockClickListener;
import com.shuyu.gsyvideoplayer.listener.VideoAllCallBack;
import com.shuyu.gsyvideoplayer.video.base.GSYBaseVideoPlayer;

/**
 * Player options applied by {@link #build}. The callback and the lock listener are handed to the
 * player. The boolean options steer sensor rotation, touch gestures, the full-screen player and
 * caching, none of which the stand-in player has, so they are accepted and not used.
 */
public class GSYVideoOptionBuilder {

    private VideoAllCallBack videoAllCallBack;
    private LockClickListener lockClickListener;

    public GSYVideoOptionBuilder setRotateViewAuto(boolean rotateViewAuto) {
        return this;
    }

    public GSYVideoOptionBuilder setLockLand(boolean lockLand) {
        return this;
    }

    public GSYVideoOptionBuilder setIsTouchWiget(boolean isTouchWiget) {
        return this;
    }

    public GSYVideoOptionBuilder setAutoFullWithSize(boolean autoFullWithSize) {
        return this;
    }

    public GSYVideoOptionBuilder setShowFullAnimation(boolean showFullAnimation) {
        return this;
    }

    public GSYVideoOptionBuilder setNeedLockFull(boolean needLockFull) {
        return this;
    }

    public GSYVideoOptionBuilder setCacheWithPlay(boolean cacheWithPlay) {
        return this;
    }

    public GSYVideoOptionBuilder setVideoAllCallBack(VideoAllCallBack callBack) {
        this.videoAllCallBack = callBack;
        return this;
    }

    public GSYVideoOptionBuilder setLockClickListener(LockClickListener listener) {
        this.lockClickListener = listener;
        return this;
    }

    public void build(GSYBaseVideoPlayer player) {
        player.setVideoAllCallBack(videoAllCallBack);
        player.setLockClickListener(lockClickListener);
    }
}
