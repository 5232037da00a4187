// Stand-in for GSYVideoPlayer (com.shuyu:GSYVideoPlayer, not served by any registry here): only the
// members this app calls.
package com.shuyu.gsyvideoplayer.video.base;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.shuyu.gsyvideoplayer.listener.LockClickListener;
import com.shuyu.gsyvideoplayer.listener.VideoAllCallBack;
import com.shuyu.gsyvideoplayer.utils.OrientationUtils;

/**
 * Player state without a decoder: {@link #setUp} keeps the url and title,
 * {@link #startPlayLogic()} moves to "preparing", pause/resume/release move between states. No
 * media is ever decoded or rendered, so the video never becomes prepared (onPrepared is not
 * called), the duration and position are 0 and there is no render view.
 */
public class GSYBaseVideoPlayer extends FrameLayout {

    private static final int STATE_NORMAL = 0;
    private static final int STATE_PREPARING = 1;
    private static final int STATE_PAUSE = 5;

    /** Position in ms to seek to when playback starts; 0 or less starts at the beginning. */
    protected long mSeekOnStart = -1;
    /** The render view; null, since nothing is rendered. */
    protected View mTextureView;
    protected VideoAllCallBack mVideoAllCallBack;
    protected LockClickListener mLockClickListener;
    protected String mUrl;
    protected String mTitle;

    private int mCurrentState = STATE_NORMAL;

    public GSYBaseVideoPlayer(Context context) {
        super(context);
        init(context);
    }

    /** fullFlag marks a full-screen instance; the stand-in has no separate full-screen player. */
    public GSYBaseVideoPlayer(Context context, Boolean fullFlag) {
        super(context);
        init(context);
    }

    public GSYBaseVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /** Builds the view; called from the constructors. */
    protected void init(Context context) {
    }

    /** Keeps the video to play. Always succeeds. */
    public boolean setUp(String url, boolean cacheWithPlay, String title) {
        mUrl = url;
        mTitle = title;
        mCurrentState = STATE_NORMAL;
        return true;
    }

    /** Starts loading the video that was set up. Without a decoder it stays in "preparing". */
    public void startPlayLogic() {
        mCurrentState = STATE_PREPARING;
    }

    public void onVideoPause() {
        if (mCurrentState == STATE_PREPARING) {
            mCurrentState = STATE_PAUSE;
        }
    }

    /** @param seek whether to seek back to the paused position (there is none here) */
    public void onVideoResume(boolean seek) {
        if (mCurrentState == STATE_PAUSE) {
            mCurrentState = STATE_PREPARING;
        }
    }

    /** Stops and forgets the current video. */
    public void release() {
        mCurrentState = STATE_NORMAL;
    }

    /** True between startPlayLogic and pause/release (the video is loading). */
    protected boolean isInPlayingState() {
        return mCurrentState == STATE_PREPARING;
    }

    protected boolean isPaused() {
        return mCurrentState == STATE_PAUSE;
    }

    /** The player actually showing the video: always this one, there is no full-screen copy. */
    public GSYBaseVideoPlayer getCurrentPlayer() {
        return this;
    }

    public void setSeekOnStart(long seekOnStart) {
        mSeekOnStart = seekOnStart;
    }

    public long getSeekOnStart() {
        return mSeekOnStart;
    }

    /** Duration in ms; 0, nothing is decoded. */
    public int getDuration() {
        return 0;
    }

    /** Position in ms; 0, nothing is decoded. */
    public int getCurrentPositionWhenPlaying() {
        return 0;
    }

    /** Playback speed; there is no decoder to apply it to. */
    public void setSpeedPlaying(float speed, boolean soundTouch) {
    }

    /** Applies GSYVideoType's show type to the render view; there is none. */
    protected void changeTextureViewShowType() {
    }

    /**
     * Rotation handling of the library (switching to a full-screen player in landscape); the
     * stand-in has no full-screen player, so the view is left as it is.
     */
    public void onConfigurationChanged(Activity activity, Configuration newConfig,
            OrientationUtils orientationUtils, boolean hideActionBar, boolean hideStatusBar) {
    }

    public void setVideoAllCallBack(VideoAllCallBack callBack) {
        mVideoAllCallBack = callBack;
    }

    public void setLockClickListener(LockClickListener listener) {
        mLockClickListener = listener;
    }
}
