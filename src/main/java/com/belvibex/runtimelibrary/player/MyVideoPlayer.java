/*
 * Extends the GSY standard player with its own layout, a settings panel for playback speed and
 * picture scale, share and replay buttons, and a network monitor. The speed and scale choices are
 * stored in SharedUtil: init restores them, and each tap saves the new choice, re-reads it and
 * applies it. A connectivity receiver registered in init pauses playback on disconnection or on an
 * ethernet or mobile connection, saving the position first in the ethernet and mobile case. The
 * continue button on the network tip later resumes from that saved position. Calling release is
 * what unregisters the receiver, so it must be called once the view is no longer needed.
 */
package com.belvibex.runtimelibrary.player;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.belvibex.runtimelibrary.R;
import com.belvibex.runtimelibrary.util.MyLog;
import com.belvibex.runtimelibrary.util.SharedUtil;
import com.shuyu.gsyvideoplayer.utils.GSYVideoType;
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer;

import moe.codeest.enviews.ENPlayView;

public class MyVideoPlayer extends StandardGSYVideoPlayer {

    /**
     * Set in init and used to register and unregister the receiver and to query connectivity, so
     * each of those needs init to have run first.
     */
    private Context mContext;

    /**
     * Non-null exactly while a receiver is registered; register and unregister both test it to
     * avoid registering twice or unregistering a receiver that was never registered.
     */
    private NetChangeReceiver netChangeReceiver;

    private OnNetChangeListener onNetChangeListener;

    private OnClickListener onClickListener;

    public static final int TYPE_NORMAL = 0;
    public static final int TYPE_POSTS = 1;

    public int playerType = TYPE_NORMAL;

    /**
     * Playback position captured when an ethernet or mobile connection is reported; the
     * network-tip continue button seeks here if no other start seek is pending.
     */
    private long mCurrentPosition = 0;
    /**
     * True while the network tip is showing; the receiver's ethernet and mobile branch reads it to
     * decide the tip's visibility.
     */
    private boolean isNetwork = false;
    /**
     * Index 0 to 3 of the chosen speed option, matching the four speed text views and the cases of
     * fontSpeed.
     */
    private int speedPosition;
    /**
     * Index 0 to 2 of the chosen scale option, matching the three scale text views and the cases
     * of fontScale.
     */
    private int scalePosition;

    public MyVideoPlayer(Context context, Boolean fullFlag) {
        super(context, fullFlag);
    }

    public MyVideoPlayer(Context context) {
        super(context);
    }

    public MyVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public int getLayoutId() {
        return R.layout.layout_my_video_player;
    }

    private ENPlayView start;
    private TextView tvCurrent, tvTotal, tvSpeedOne, tvSpeedTwo, tvSpeedThree, tvSpeedFour, tvScaleOne, tvScaleTwo, tvScaleThree;
    private ImageView ivSetting, ivShare, ivReplay;
    private ImageView back;
    private LinearLayout llSetting, llBottom, llReplay, llNetworkTip;
    private TextView rtvNetWorkContinue;
    private SeekBar sbProgress;
    private ProgressBar progressBar;

    @Override
    protected void init(Context context) {
        // The base init runs first so the base player's own views and logic are in place before
        // this layout's views are looked up.
        super.init(context);
        this.mContext = context;
        back = (ImageView) findViewById(R.id.back);
        ivSetting = (ImageView) findViewById(R.id.iv_player_setting);
        ivShare = (ImageView) findViewById(R.id.iv_player_share);
        ivReplay = (ImageView) findViewById(R.id.iv_player_replay);
        llReplay = (LinearLayout) findViewById(R.id.ll_player_replay);
        llSetting = (LinearLayout) findViewById(R.id.ll_player_setting);
        llBottom = (LinearLayout) findViewById(R.id.layout_bottom);
        llNetworkTip = (LinearLayout) findViewById(R.id.ll_network_tip);
        rtvNetWorkContinue = (TextView) findViewById(R.id.rtv_network_continue);
        tvSpeedOne = (TextView) findViewById(R.id.tv_player_speed_one);
        tvSpeedTwo = (TextView) findViewById(R.id.tv_player_speed_two);
        tvSpeedThree = (TextView) findViewById(R.id.tv_player_speed_three);
        tvSpeedFour = (TextView) findViewById(R.id.tv_player_speed_four);
        tvScaleOne = (TextView) findViewById(R.id.tv_player_scale_one);
        tvScaleTwo = (TextView) findViewById(R.id.tv_player_scale_two);
        tvScaleThree = (TextView) findViewById(R.id.tv_player_scale_three);
        tvCurrent = (TextView) findViewById(R.id.current);
        tvTotal = (TextView) findViewById(R.id.total);
        sbProgress = (SeekBar) findViewById(R.id.progress);
        progressBar = (ProgressBar) findViewById(R.id.bottom_progressbar);
        start = (ENPlayView) findViewById(R.id.start);

        ivSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap while the panel is already open does nothing, so showing and logging
                // happen only on the transition to visible.
                if (llSetting.getVisibility() == VISIBLE) {
                    return;
                }
                showSetting();
                MyLog.INSTANCE.Logd("mvpOnShare+settings");
            }
        });

        ivShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyLog.INSTANCE.Logd("mvpOnShare+settings");
                if (onClickListener != null) {
                    onClickListener.onShareClick();
                }
            }
        });

        ivReplay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener the replay panel stays visible, because hiding it is only worth
                // doing when something will restart playback.
                if (onClickListener == null) {
                    return;
                }
                llReplay.setVisibility(GONE);
                onClickListener.onReplay();
            }
        });

        llSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping anywhere on the open settings panel closes it.
                llSetting.setVisibility(GONE);
            }
        });

        tvSpeedOne.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateSpeed(0);
            }
        });

        tvSpeedTwo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateSpeed(1);
            }
        });

        tvSpeedThree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateSpeed(2);
            }
        });

        tvSpeedFour.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateSpeed(3);
            }
        });

        tvScaleOne.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateScale(0);
            }
        });

        tvScaleTwo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateScale(1);
            }
        });

        tvScaleThree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateScale(2);
            }
        });

        rtvNetWorkContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setNetWorkTipVisible(false);
                // A seek already pending from elsewhere takes priority; otherwise playback resumes
                // where the network change paused it, e.g. paused at 42000 ms with mSeekOnStart 0
                // seeks to 42000.
                if (mSeekOnStart <= 0) {
                    setSeekOnStart(mCurrentPosition);
                }
                startPlayLogic();
            }
        });

        // The defaults 1 and 0 select normal speed and the first scale option when nothing has
        // been saved yet.
        speedPosition = SharedUtil.INSTANCE.read("PLAYER_SPEED", 1);
        scalePosition = SharedUtil.INSTANCE.read("PLAYER_SCALE_TYPE", 0);
        updateSpeedUI();
        updateScaleUI();

        // Registration is done last, once all views it may touch have been looked up.
        registerNetReceiver();
    }

    /**
     * Clears every speed option and then selects only the stored one; an index outside 0 to 3
     * leaves none selected.
     */
    private void updateSpeedUI() {
        tvSpeedOne.setSelected(false);
        tvSpeedTwo.setSelected(false);
        tvSpeedThree.setSelected(false);
        tvSpeedFour.setSelected(false);
        switch (speedPosition) {
            case 0:
                tvSpeedOne.setSelected(true);
                break;
            case 1:
                tvSpeedTwo.setSelected(true);
                break;
            case 2:
                tvSpeedThree.setSelected(true);
                break;
            case 3:
                tvSpeedFour.setSelected(true);
                break;
        }
    }

    /**
     * Same pattern for the three scale options; an index outside 0 to 2 leaves none selected.
     */
    private void updateScaleUI() {
        tvScaleOne.setSelected(false);
        tvScaleTwo.setSelected(false);
        tvScaleThree.setSelected(false);
        switch (scalePosition) {
            case 0:
                tvScaleOne.setSelected(true);
                break;
            case 1:
                tvScaleTwo.setSelected(true);
                break;
            case 2:
                tvScaleThree.setSelected(true);
                break;
        }
    }

    public void pause() {
        // Only changes the start button's drawn state; no playback method of the player is called
        // here.
        start.pause();
    }

    @Override
    protected void lockTouchLogic() {
        // Toggles the lock. Locking also hides the controls, while unlocking only swaps the icon
        // and leaves the controls hidden until something else shows them.
        if (mLockCurScreen) {
            mLockScreen.setImageResource(R.mipmap.icon_player_unlock);
            mLockCurScreen = false;
        } else {
            mLockScreen.setImageResource(R.mipmap.icon_player_lock);
            mLockCurScreen = true;
            hideAllWidget();
        }
    }

    public void setNetWorkTipVisible(boolean isShow) {
        isNetwork = isShow;
        // The start button and the network tip are shown one at a time, so the user sees either
        // play or continue-on-this-network, never both.
        start.setVisibility(isNetwork ? GONE : VISIBLE);
        llNetworkTip.setVisibility(isNetwork ? VISIBLE : GONE);
    }

    private void registerNetReceiver() {
        if (netChangeReceiver == null) {
            // CONNECTIVITY_ACTION is a sticky broadcast, so onReceive may run right after
            // registration with the current connection state.
            IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
            netChangeReceiver = new NetChangeReceiver();
            mContext.registerReceiver(netChangeReceiver, filter);
        }
    }

    private void unregisterNetReceiver() {
        if (netChangeReceiver != null) {
            mContext.unregisterReceiver(netChangeReceiver);
            // Clearing the reference lets release be called again safely, since unregistering an
            // unregistered receiver makes Android throw IllegalArgumentException.
            netChangeReceiver = null;
        }
    }

    //判断网络类型
    public int getNetworkType(Context context) {
        // Return codes: 0 means no active network, 1 connected-but-down, 2 ethernet, 3 wifi, 4 any
        // mobile subtype, including ones not listed below, and -1 anything else.
        int netType = 0;
        ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // The checks run in order: no active network, then not connected, then ethernet, wifi and
        // mobile, so a disconnected wifi network yields 1, not 3.
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        if (activeNetworkInfo == null) {
            return netType;
        }
        if (!activeNetworkInfo.isConnected()) {
            return 1;
        }
        if (activeNetworkInfo.getType() == ConnectivityManager.TYPE_ETHERNET) {
            return 2;
        }
        if (activeNetworkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
            return 3;
        } else if (activeNetworkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
            // Every mobile subtype, listed or not, yields 4, so the subtype never changes the
            // result.
            switch (activeNetworkInfo.getSubtype()) {
                case TelephonyManager.NETWORK_TYPE_GPRS:
                case TelephonyManager.NETWORK_TYPE_EDGE:
                case TelephonyManager.NETWORK_TYPE_CDMA:
                case TelephonyManager.NETWORK_TYPE_1xRTT:
                case TelephonyManager.NETWORK_TYPE_IDEN:
                case TelephonyManager.NETWORK_TYPE_UMTS:
                case TelephonyManager.NETWORK_TYPE_HSDPA:
                case TelephonyManager.NETWORK_TYPE_EVDO_0:
                case TelephonyManager.NETWORK_TYPE_EVDO_A:
                case TelephonyManager.NETWORK_TYPE_HSUPA:
                case TelephonyManager.NETWORK_TYPE_HSPA:
                case TelephonyManager.NETWORK_TYPE_EVDO_B:
                case TelephonyManager.NETWORK_TYPE_LTE:
                case TelephonyManager.NETWORK_TYPE_EHRPD:
                case TelephonyManager.NETWORK_TYPE_HSPAP:
                    return 4;
                default:
                    return 4;
            }
        }
        return -1;
    }

    public class NetChangeReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            //监听网络连接，包括wifi和移动数据的打开和关闭,以及连接上可用的连接
            int state = getNetworkType(mContext);
            // The state comes from getNetworkType on the stored context rather than from the
            // intent's extras. Codes 0 and -1 both fall to the default branch.
            switch (state) {
                case 1:
                    //网络已断开
                    if (onNetChangeListener != null) {
                        onNetChangeListener.onDisConnect();
                    }
                    Toast.makeText(context, "网络连接已断开", Toast.LENGTH_SHORT)
                            .show();
                    // getCurrentPlayer is paused rather than this view directly, so the call
                    // reaches whichever player the base class reports as current.
                    getCurrentPlayer().onVideoPause();
                    break;
                case 2://ethernet
                case 4://mobile
                    if (onNetChangeListener != null) {
                        onNetChangeListener.onMobile();
                    }
                    // This only mirrors the existing isNetwork flag and does not set it;
                    // setNetWorkTipVisible is what changes the flag.
                    llNetworkTip.setVisibility(isNetwork ? VISIBLE : GONE);
                    // The position is read before pausing so that the continue button can seek
                    // back to it.
                    mCurrentPosition = getCurrentPositionWhenPlaying();
                    getCurrentPlayer().onVideoPause();
                    break;
                case 3://wifi
                    // Wifi only notifies the listener; playback is not resumed automatically.
                    if (onNetChangeListener != null) {
                        onNetChangeListener.onWifi();
                    }
                    break;
                default://网络不可用
                    Toast.makeText(context, "网络连接不可用", Toast.LENGTH_SHORT)
                            .show();
                    if (onNetChangeListener != null) {
                        onNetChangeListener.onNoAvailable();
                    }
                    getCurrentPlayer().onVideoPause();
                    break;
            }
        }
    }

    @Override
    public void release() {
        super.release();
        // Unregistering after the base release keeps the view from receiving broadcasts once it is
        // no longer in use.
        unregisterNetReceiver();
    }

    @Override
    protected void touchSurfaceDown(float x, float y) {
        super.touchSurfaceDown(x, y);
    }

    private void updateSpeed(int position) {
        speedPosition = position;
        // The choice is saved before applying it, because fontSpeed reads the stored value rather
        // than this field.
        SharedUtil.INSTANCE.save("PLAYER_SPEED", speedPosition);
        updateSpeedUI();
        llSetting.setVisibility(GONE);
        try {
            // Any exception while applying the speed is printed and swallowed, leaving the saved
            // choice and the selected option in place even if the rate did not change.
            setSpeedPlaying(fontSpeed(), true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public float fontSpeed() {
        // Maps the stored index to a rate: 0 gives 0.8, 2 gives 1.25 and 3 gives 1.5. Index 1 and
        // any unknown index give 1.
        switch (SharedUtil.INSTANCE.read("PLAYER_SPEED", 1)) {
            case 0:
                return 0.8f;
            default:
            case 1:
                return 1f;
            case 2:
                return 1.25f;
            case 3:
                return 1.5f;
        }
    }

    private void updateScale(int position) {
        scalePosition = position;
        SharedUtil.INSTANCE.save("PLAYER_SCALE_TYPE", scalePosition);
        updateScaleUI();
        // setShowType is a static GSYVideoType call, so the show type is set for GSYVideoType as a
        // whole rather than for this view only.
        GSYVideoType.setShowType(fontScale());
        changeTextureViewShowType();
        // A layout request makes the texture view measure itself again with the new show type; it
        // is skipped when no texture view exists yet.
        if (mTextureView != null) {
            mTextureView.requestLayout();
        }
        llSetting.setVisibility(GONE);
    }

    public int fontScale() {
        // Maps the stored index to the value passed to GSYVideoType.setShowType: 1 gives -4 and 2
        // gives 2. Index 0 and any unknown index give 0.
        switch (SharedUtil.INSTANCE.read("PLAYER_SCALE_TYPE", 0)) {
            default:
            case 0:
                return 0;
            case 1:
                return -4;
            case 2:
                return 2;
        }
    }

    public void showReplay() {
        llReplay.setVisibility(VISIBLE);
    }

    /**
     * Takes this class's own OnClickListener, not View.OnClickListener, so it adds an overload
     * rather than overriding the view's click handling.
     */
    public void setOnClickListener(OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    public void setOnNetChangeListener(OnNetChangeListener onNetChangeListener) {
        this.onNetChangeListener = onNetChangeListener;
    }

    /**
     * Callbacks are invoked from NetChangeReceiver.onReceive: wifi for code 3, mobile for codes 2
     * and 4, disconnect for 1, and not-available for everything else.
     */
    public interface OnNetChangeListener {
        void onWifi();

        void onMobile();

        void onDisConnect();

        void onNoAvailable();
    }

    /**
     * onShareClick is fired by the share button and onReplay by the replay button after the replay
     * panel hides.
     */
    public interface OnClickListener {
        void onShareClick();

        void onSpeed();

        void onReplay();
    }

    private void showSetting() {
        llSetting.setVisibility(VISIBLE);
    }

    public void setProgressBarMarginBottom(int dp) {
        // Posting defers the change until the bar has been laid out. The cast requires the bar's
        // parent to be a RelativeLayout, and every margin other than the bottom is reset to zero.
        progressBar.post(()->{
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) progressBar.getLayoutParams();
            layoutParams.setMargins(0, 0, 0, dp2px(dp));
            progressBar.setLayoutParams(layoutParams);
        });
    }

    public ImageView getSettingBtn() {
        return ivSetting;
    }

    public ImageView getShareBtn() {
        return ivShare;
    }

    public ImageView getBack() {
        return back;
    }

    public LinearLayout getBottomLayout() {
        return llBottom;
    }


    public TextView getCurrentTextView() {
        return tvCurrent;
    }

    public TextView getTotalTextView() {
        return tvTotal;
    }

    public SeekBar getSeekBarProgress() {
        return sbProgress;
    }

    public int dp2px(float paramFloat) {
        // Adding 0.5 before truncating rounds to the nearest pixel; for example, 16 dp at density
        // 2.625 gives 42.0 + 0.5 = 42.5, which truncates to 42 px. The system resources' density
        // is used, not the view context's density.
        return (int) (paramFloat * Resources.getSystem().getDisplayMetrics().density + 0.5F);
    }

}
