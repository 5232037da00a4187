/*
 * Hosts a MyVideoPlayer view inside a fragment, configures it through GSYVideoOptionBuilder, and
 * forwards its playback, share and network events to optional listener interfaces.
 * onActivityCreated runs initView and then initPlayer, which calls initControl, so mvpPlayer and
 * orientationUtils exist before any play overload runs. playerType 1 or 2 changes which controls
 * are hidden and whether network changes are observed. Playback state lives in isPlay, set once a
 * video is prepared, and isPause, set by pause/onPause and cleared by onResume. These flags gate
 * fullscreen toggling, rotation handling and release in onDestroy.
 */
package com.belvibex.runtimelibrary.player;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.belvibex.runtimelibrary.BaseFragment;
import com.belvibex.runtimelibrary.R;
import com.belvibex.runtimelibrary.util.SharedUtil;
import com.shuyu.gsyvideoplayer.GSYVideoManager;
import com.shuyu.gsyvideoplayer.builder.GSYVideoOptionBuilder;
import com.shuyu.gsyvideoplayer.listener.GSYSampleCallBack;
import com.shuyu.gsyvideoplayer.utils.OrientationUtils;

/**
 * Function: 播放器Fragment
 */
public class PlayerFragment extends BaseFragment implements MyVideoPlayer.OnClickListener, MyVideoPlayer.OnNetChangeListener {
    /**
     * Inflated root layout, kept so initView can look up the player after onCreateView has
     * returned.
     */
    private View parentView;
    public MyVideoPlayer mvpPlayer;
    /**
     * Becomes true only in the onPrepared callback and is never reset here; until then the
     * fullscreen button ignores presses and onDestroy skips releasing the player.
     */
    public boolean isPlay = false;
    public boolean isPause = false;
    /**
     * When true, the player goes to fullscreen as soon as it is prepared, through the same
     * resolveByClick the fullscreen button uses.
     */
    public boolean isFirstInFullWindow = false;
    private onBackClickListener onBackClickListener;
    private OnNetClickListener onNetClickListener;
    /**
     * Created in initPlayer with rotation disabled, then enabled in onPrepared and switched by the
     * screen-lock button.
     */
    public OrientationUtils orientationUtils;
    private OnClickListener onClickListener;
    /**
     * Keeps the url-based auto-play in onActivityCreated to a single run per fragment instance.
     */
    private boolean isFirstLoad = true;
    /**
     * 0 keeps the default controls; 1 hides most controls and observes network changes; 2 hides
     * only share, observes network changes and sends back presses to onBackClickListener.
     */
    private int playerType = 0;
    /**
     * Assigned only by play(VideoCatalogLocalBean, boolean).
     */
    public VideoCatalogLocalBean currentVideo;
    /**
     * Read only for playerType 2, where false hides the fullscreen button and pins orientation
     * with setIsLand(0).
     */
    private boolean isShow = true;
    private OnPlayerListener onPlayerListener;

    /**
     * url must be set before onActivityCreated for auto-play; a null or empty url skips it.
     */
    public String url;
    public String title;


    /**
     * Fragments recreated by the system go through this constructor, so playerType, isShow and
     * listeners passed to the others are lost then.
     */
    public PlayerFragment() {
    }

    public PlayerFragment(int playerType, boolean isShow) {
        this.playerType = playerType;
        this.isShow = isShow;
    }

    public PlayerFragment(int playerType, OnPlayerListener onPlayerListener) {
        this.playerType = playerType;
        this.onPlayerListener = onPlayerListener;
    }

    public PlayerFragment(OnPlayerListener onPlayerListener) {
        this.onPlayerListener = onPlayerListener;
    }

    public PlayerFragment(int playerType, boolean isShow, OnPlayerListener onPlayerListener) {
        this.playerType = playerType;
        this.isShow = isShow;
        this.onPlayerListener = onPlayerListener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        parentView = inflater.inflate(R.layout.fragment_player, container, false);
        return parentView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initView must find mvpPlayer before initPlayer builds options onto it.
        initView();
        initPlayer();
        if (url != null && !url.isEmpty() && isFirstLoad) {
            play();
            if (playerType == 1) {
                // Type 1 hides the seek bar, so once playback starts the progress bar gets a
                // bottom margin of 54.
                mvpPlayer.setProgressBarMarginBottom(54);
            }
            isFirstLoad = false;
        }
    }

    protected boolean isRegisterEvent() {
        return true;
    }

    @Override
    public void onSpeed() {

        // Re-applies the speed stored in preferences rather than one chosen by the player.
        mvpPlayer.setSpeedPlaying(fontSpeed(), true);


    }

    @Override
    public void onShareClick() {
        if (onPlayerListener != null) {
            onPlayerListener.onShareButton();
        }
    }

    @Override
    public void onWifi() {
        if (onNetClickListener != null) {
            onNetClickListener.onWifiClick();
        }
        mvpPlayer.setNetWorkTipVisible(false);
        // Hides the network tip and records the state with setWifi(true).
        setWifi(true);
    }

    @Override
    public void onMobile() {
        if (onNetClickListener != null) {
            onNetClickListener.onMobileClick();
        }
        mvpPlayer.setNetWorkTipVisible(true);
        // Keeps the network tip visible and records setWifi(false).
        setWifi(false);
    }

    @Override
    public void onDisConnect() {
        if (onNetClickListener != null) {
            onNetClickListener.onDisConnectClick();
        }
    }

    @Override
    public void onNoAvailable() {
        if (onNetClickListener != null) {
            onNetClickListener.onNoAvailableClick();
        }
    }

    @Override
    public void onReplay() {
    }

    /**
     * 监听返回按键
     */
    public interface onBackClickListener {
        void onBackClick();
    }

    public interface OnClickListener {
        void onClick();
    }

    /**
     * 播放器相关回调
     */
    public interface OnPlayerListener {
        void onComplete();

        void onPrepared();

        void onShareButton();

        void onVideoPause();

        void onVideoResume();
    }

    /**
     * 监听网络连接
     */
    public interface OnNetClickListener {

        void onWifiClick();

        void onMobileClick();

        void onDisConnectClick();

        void onNoAvailableClick();
    }


    /**
     * Maps the stored PLAYER_SPEED code to a rate: 0 gives 0.8, 2 gives 1.25, 3 gives 1.5, and 1
     * or any other code gives 1.0. With no stored value the default code 1 gives 1.0; a stored 3
     * makes onPrepared and onSpeed play at 1.5x.
     */
    public float fontSpeed() {
        int speedCode = SharedUtil.INSTANCE.read("PLAYER_SPEED", 1);
        switch (speedCode) {
            case 0:
                return 0.8f;
            case 2:
                return 1.25f;
            case 3:
                return 1.5f;
            default:
                return 1.0f;

        }
    }

    /**
     * Valid only after onActivityCreated has run initView.
     */
    public ImageView fullscreenButton() {
        return mvpPlayer.getFullscreenButton();
    }

    private void initView() {
        mvpPlayer = parentView.findViewById(R.id.mvp_player);
        mvpPlayer.playerType = playerType;
        mvpPlayer.setOnClickListener(this);
    }

    private void initPlayer() {

        // Rotation stays off until onPrepared enables it, so the screen cannot rotate into
        // fullscreen before a video is ready.
        orientationUtils = new OrientationUtils(getActivity(), mvpPlayer);
        orientationUtils.setEnable(false);
        mvpPlayer.getFullscreenButton().setOnClickListener(view -> {
            if (isPlay) {
                orientationUtils.resolveByClick();
            }
        });
        //点击返回键退出
        mvpPlayer.getBackButton().setOnClickListener(v -> {
            if (playerType == 2) {
                if (onBackClickListener != null) {
                    onBackClickListener.onBackClick();
                }
            }
            // With no listener the back button falls back to onBackPressed, which leaves
            // fullscreen first if needed.
            if (onBackClickListener == null) {
                onBackPressed();
            }
        });

        // Must come after orientationUtils is created, because playerType 2 with isShow false
        // calls setIsLand on it.
        initControl();

        //初始化播放视频器
        GSYVideoOptionBuilder gsyVideoOption = new GSYVideoOptionBuilder();
        // Auto-rotation and landscape lock are off, fullscreen orientation follows the video size,
        // the fullscreen lock button is shown and the stream is cached while playing.
        gsyVideoOption.setRotateViewAuto(false)
                .setLockLand(false)
                .setIsTouchWiget(true)
                .setAutoFullWithSize(true)
                .setShowFullAnimation(true)
                .setNeedLockFull(true)
                .setCacheWithPlay(true)
                .setVideoAllCallBack(new GSYSampleCallBack() {
                    @Override
                    public void onPrepared(String url, Object... objects) {
                        mvpPlayer.setSpeedPlaying(fontSpeed(), true);
                        orientationUtils.setEnable(true);
                        isPlay = true;
                        // A pending fullscreen request is acted on here, once the player is
                        // allowed to rotate.
                        if (isFirstInFullWindow) {
                            orientationUtils.resolveByClick();
                        }

                        if (onPlayerListener != null) {
                            onPlayerListener.onPrepared();
                        }
                    }

                    @Override
                    public void onAutoComplete(String url, Object... objects) {

                        if (onPlayerListener != null) {
                            onPlayerListener.onComplete();
                        }

                    }

                    @Override
                    public void onClickStop(String url, Object... objects) {
                        if (onPlayerListener != null) {
                            onPlayerListener.onVideoPause();
                        }

                    }

                    @Override
                    public void onClickResume(String url, Object... objects) {
                        if (onPlayerListener != null) {
                            onPlayerListener.onVideoResume();
                        }
                    }

                    @Override
                    public void onClickStopFullscreen(String url, Object... objects) {
                        if (onPlayerListener != null) {
                            onPlayerListener.onVideoPause();
                        }
                    }

                    @Override
                    public void onClickResumeFullscreen(String url, Object... objects) {
                        if (onPlayerListener != null) {
                            onPlayerListener.onVideoResume();
                        }
                    }

                    @Override
                    public void onQuitFullscreen(String url, Object... objects) {
                        // Returns the screen to portrait when the user leaves fullscreen.
                        if (orientationUtils != null) {
                            orientationUtils.backToProtVideo();
                        }
                    }
                }).setLockClickListener((view, lock) -> {
            if (orientationUtils != null) {
                // While the screen lock is on, rotation is disabled; unlocking enables it again.
                orientationUtils.setEnable(!lock);
            }
        }).build(mvpPlayer);

        //设置点击事件
        mvpPlayer.setOnClickListener(this);
    }

    private void initControl() {
        // Type 1 hides back, fullscreen, share, settings, both time labels and the seek bar, and
        // shows the network tip from the start.
        if (playerType == 1) {
            mvpPlayer.getBackButton().setVisibility(View.GONE);
            mvpPlayer.getFullscreenButton().setVisibility(View.GONE);
            mvpPlayer.getShareBtn().setVisibility(View.GONE);
            mvpPlayer.getSettingBtn().setVisibility(View.GONE); //通用设置
            mvpPlayer.getCurrentTextView().setVisibility(View.GONE);
            mvpPlayer.getTotalTextView().setVisibility(View.GONE);
            mvpPlayer.getSeekBarProgress().setVisibility(View.GONE);
            mvpPlayer.setNetWorkTipVisible(true);
            //监听网络状态的变化
            mvpPlayer.setOnNetChangeListener(this);
        } else if (playerType == 2) {
            mvpPlayer.getShareBtn().setVisibility(View.GONE);
            //监听网络状态的变化
            mvpPlayer.setOnNetChangeListener(this);
            if (isShow) {
                mvpPlayer.getFullscreenButton().setVisibility(View.VISIBLE);
            } else {
                mvpPlayer.getFullscreenButton().setVisibility(View.GONE);
                orientationUtils.setIsLand(0);
            }
        }

    }

    /**
     * Returns to portrait first; if GSYVideoManager was showing a fullscreen window it closes that
     * and consumes the press, otherwise the activity handles back.
     */
    public void onBackPressed() {
        if (orientationUtils != null) {
            orientationUtils.backToProtVideo();
        }
        if (GSYVideoManager.backFromWindowFull(getActivity())) {
            return;
        }
        getActivity().onBackPressed();
    }

    public void pause() {
        mvpPlayer.getCurrentPlayer().onVideoPause();
        // Setting isPause stops onConfigurationChanged from forwarding rotation to the player.
        isPause = true;
    }

    @Override
    public void onDestroy() {
        // The player is released only if a video was ever prepared.
        if (isPlay) {
            mvpPlayer.getCurrentPlayer().release();
        }
        if (orientationUtils != null)
            orientationUtils.releaseListener();
        super.onDestroy();
    }

    @Override
    public void onPause() {
        mvpPlayer.getCurrentPlayer().onVideoPause();
        isPause = true;
        super.onPause();
    }

    @Override
    public void onResume() {
        // Calls onVideoResume(true) regardless of isPause, so a video stopped with pause() is
        // resumed when the fragment resumes.
        mvpPlayer.getCurrentPlayer().onVideoResume(true);
        isPause = false;
        super.onResume();
    }

    public long getSeekBar() {

        // Returns the start offset set through setSeekOnStart in milliseconds, not the live
        // position; getCurrentPositionWhenPlaying gives that.
        return mvpPlayer.getSeekOnStart();
    }

    public int getDuration() {

        return mvpPlayer.getDuration();
    }

    /**
     * 当前播放的位置
     */
    public int getCurrentPositionWhenPlaying() {
        return mvpPlayer.getCurrentPositionWhenPlaying();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Rotation is forwarded only while a prepared video is not paused.
        if (isPlay && !isPause) {
            mvpPlayer.onConfigurationChanged(getActivity(), newConfig, orientationUtils, true, true);
        }
    }

    public void play(VideoCatalogLocalBean currentVideo) {
        // Passes isTop true, so playback starts from the beginning and currentPosition is ignored.
        play(currentVideo, true);
    }

    public void play(VideoCatalogLocalBean currentVideo, boolean isTop) {
        mvpPlayer.setUp(currentVideo.getVideoUrl(), true, currentVideo.getVideoTitle());
        if (!isTop) {
            // currentPosition is in seconds: 90 becomes a seek of 90000 ms, and the 1000L keeps
            // the product a long.
            mvpPlayer.setSeekOnStart(currentVideo.getCurrentPosition() * 1000L);
        }
        this.currentVideo = currentVideo;
        mvpPlayer.startPlayLogic();
    }

    public void play(String url, String title, boolean isTop) {
        mvpPlayer.setUp(url, true, title);
        mvpPlayer.startPlayLogic();
    }

    public void play(String url, String title, boolean isTop, int watchTime, boolean isFirst) {
        // isTop goes to setUp's second argument here, while every other overload passes true.
        mvpPlayer.setUp(url, isTop, title);
        if (!isFirst) {
            mvpPlayer.setSeekOnStart(watchTime * 1000L);
        }
        // When getWifi() is false the video is set up but not started: the network tip shows and
        // listeners get onVideoPause instead.
        if (!getWifi()) {
            mvpPlayer.setNetWorkTipVisible(true);
            if (onPlayerListener != null) {
                onPlayerListener.onVideoPause();
            }
            return;
        }
        mvpPlayer.startPlayLogic();
    }

    /**
     * Same flow as the previous overload, for example watchTime 45 with isFirst false seeks to
     * 45000 ms.
     */
    public void play(String videoUrl, String videoTitle, int watchTime, boolean isFirst) {
        mvpPlayer.setUp(videoUrl, true, videoTitle);
        if (!isFirst) {
            mvpPlayer.setSeekOnStart(watchTime * 1000L);
        }
        if (!getWifi()) {
            mvpPlayer.setNetWorkTipVisible(true);
            if (onPlayerListener != null) {
                onPlayerListener.onVideoPause();
            }
            return;
        }
        mvpPlayer.startPlayLogic();
    }

    public void play() {
        // Reads the url and title fields and replaces every "tk" in url with "s1.v" before setup;
        // a null url throws NullPointerException.
        mvpPlayer.setUp(url.replace("tk", "s1.v"), true, title);
        mvpPlayer.startPlayLogic();
    }

    public void play(String url, String title) {
        // Applies the same "tk" to "s1.v" replacement to the given url as play() does.
        mvpPlayer.setUp(url.replace("tk", "s1.v"), true, title);
        mvpPlayer.startPlayLogic();
    }

    public void setOnBackClickListener(PlayerFragment.onBackClickListener onBackClickListener) {
        this.onBackClickListener = onBackClickListener;
    }

    public void setOnNetClickListener(OnNetClickListener onNetClickListener) {
        this.onNetClickListener = onNetClickListener;
    }
}
