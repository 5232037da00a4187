// Stand-in for GSYVideoPlayer (com.shuyu:GSYVideoPlayer, not served by any registry here): only the
// members this app calls.
package com.shuyu.gsyvideoplayer.video;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.shuyu.gsyvideoplayer.video.base.GSYBaseVideoPlayer;

/**
 * The player view: {@link #init(Context)} inflates {@link #getLayoutId()} into it and finds the
 * library's standard widget ids in that layout: {@code back}, {@code fullscreen},
 * {@code lock_screen}, {@code start}, {@code layout_top}, {@code layout_bottom} (missing ones stay
 * null). The start widget pauses and resumes (reporting onClickStop/onClickResume), the lock
 * widget runs {@link #lockTouchLogic()} and reports to the lock listener.
 */
public class StandardGSYVideoPlayer extends GSYBaseVideoPlayer {

    /** Whether the screen controls are locked. */
    protected boolean mLockCurScreen;
    protected ImageView mLockScreen;

    private ImageView mBackButton;
    private ImageView mFullscreenButton;
    private View mStartButton;
    private View mTopContainer;
    private View mBottomContainer;

    public StandardGSYVideoPlayer(Context context, Boolean fullFlag) {
        super(context, fullFlag);
    }

    public StandardGSYVideoPlayer(Context context) {
        super(context);
    }

    public StandardGSYVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The player's layout; 0 means no layout. */
    public int getLayoutId() {
        return 0;
    }

    @Override
    protected void init(Context context) {
        super.init(context);
        if (getLayoutId() != 0) {
            View.inflate(context, getLayoutId(), this);
        }
        mBackButton = (ImageView) findStandardView("back");
        mFullscreenButton = (ImageView) findStandardView("fullscreen");
        mLockScreen = (ImageView) findStandardView("lock_screen");
        mStartButton = findStandardView("start");
        mTopContainer = findStandardView("layout_top");
        mBottomContainer = findStandardView("layout_bottom");
        if (mStartButton != null) {
            mStartButton.setOnClickListener(v -> clickStart());
        }
        if (mLockScreen != null) {
            mLockScreen.setOnClickListener(v -> {
                lockTouchLogic();
                if (mLockClickListener != null) {
                    mLockClickListener.onClick(v, mLockCurScreen);
                }
            });
        }
    }

    public ImageView getFullscreenButton() {
        return mFullscreenButton;
    }

    public ImageView getBackButton() {
        return mBackButton;
    }

    /** Toggles the lock; locking hides the controls. */
    protected void lockTouchLogic() {
        mLockCurScreen = !mLockCurScreen;
        if (mLockCurScreen) {
            hideAllWidget();
        }
    }

    /** Hides the top and bottom bars and the start widget. */
    protected void hideAllWidget() {
        for (View view : new View[] {mTopContainer, mBottomContainer, mStartButton}) {
            if (view != null) {
                view.setVisibility(INVISIBLE);
            }
        }
    }

    /** A finger went down on the video surface (there is no surface gesture handling here). */
    protected void touchSurfaceDown(float x, float y) {
    }

    private void clickStart() {
        if (mUrl == null || mUrl.isEmpty()) {
            return;
        }
        if (isInPlayingState()) {
            onVideoPause();
            if (mVideoAllCallBack != null) {
                mVideoAllCallBack.onClickStop(mUrl, mTitle, this);
            }
        } else if (isPaused()) {
            onVideoResume(false);
            if (mVideoAllCallBack != null) {
                mVideoAllCallBack.onClickResume(mUrl, mTitle, this);
            }
        } else {
            startPlayLogic();
        }
    }

    private View findStandardView(String idName) {
        int id = getResources().getIdentifier(idName, "id", getContext().getPackageName());
        return id == 0 ? null : findViewById(id);
    }
}
