// Stand-in for the TalkFun live SDK (com.talkfun.sdk, a vendor AAR not served by any registry here):
// only the members this app calls.
package com.talkfun.sdk;

import android.view.View;
import android.view.ViewGroup;

import com.talkfun.sdk.event.Callback;
import com.talkfun.sdk.event.HtBroadcastListener;
import com.talkfun.sdk.event.HtDispatchChatMessageListener;
import com.talkfun.sdk.event.HtDispatchFlowerListener;
import com.talkfun.sdk.event.HtDispatchRoomMemberNumListener;
import com.talkfun.sdk.event.LiveInListener;
import com.talkfun.sdk.event.OnPlayerLoadStateChangeListener;
import com.talkfun.sdk.event.VideoConnectListener;
import com.talkfun.sdk.module.RoomInfo;

import io.socket.emitter.Emitter;

import java.util.HashMap;
import java.util.Map;

/**
 * Live room client. There is no live service behind this stand-in: calls are accepted and
 * listeners are kept, but no room is joined, nothing is streamed and no room event ever arrives.
 * The room is never live, carries no video and has no room info; a chat message sent with
 * {@link #emit} fails.
 */
public class HtSdk {

    private static final HtSdk INSTANCE = new HtSdk();

    private ViewGroup whiteboardContainer;
    private ViewGroup videoContainer;
    private String token;
    private View liveWaitView;
    private View liveOverView;
    private View loadingView;
    private View loadFailView;
    private boolean pauseInBackground;
    private LiveInListener liveListener;
    private VideoConnectListener videoConnectListener;
    private HtDispatchChatMessageListener chatMessageListener;
    private HtDispatchRoomMemberNumListener roomMemberNumListener;
    private HtBroadcastListener broadcastListener;
    private HtDispatchFlowerListener flowerListener;
    private OnPlayerLoadStateChangeListener playerLoadStateChangeListener;
    private final Map<String, Emitter.Listener> eventListeners = new HashMap<>();

    private HtSdk() {
    }

    public static HtSdk getInstance() {
        return INSTANCE;
    }

    /** Takes the whiteboard and camera containers and the room token; no room is joined. */
    public void init(ViewGroup whiteboardContainer, ViewGroup videoContainer, String token) {
        this.whiteboardContainer = whiteboardContainer;
        this.videoContainer = videoContainer;
        this.token = token;
    }

    public void setLiveWaitView(View view) {
        liveWaitView = view;
    }

    public void setLiveOverView(View view) {
        liveOverView = view;
    }

    public void setLoadingView(View view) {
        loadingView = view;
    }

    public void setLoadFailView(View view) {
        loadFailView = view;
    }

    public void setPauseInBackground(boolean pause) {
        pauseInBackground = pause;
    }

    public void setLiveListener(LiveInListener listener) {
        liveListener = listener;
    }

    public void setVideoConnectListener(VideoConnectListener listener) {
        videoConnectListener = listener;
    }

    public void setHtDispatchChatMessageListener(HtDispatchChatMessageListener listener) {
        chatMessageListener = listener;
    }

    public void setHtDispatchRoomMemberNumListener(HtDispatchRoomMemberNumListener listener) {
        roomMemberNumListener = listener;
    }

    public void setHtBroadcastListener(HtBroadcastListener listener) {
        broadcastListener = listener;
    }

    public void setHtDispatchFlowerListener(HtDispatchFlowerListener listener) {
        flowerListener = listener;
    }

    public void setOnPlayerLoadStateChangeListener(OnPlayerLoadStateChangeListener listener) {
        playerLoadStateChangeListener = listener;
    }

    /** Listens for a room event by name (e.g. "chat:disable:all"); none arrives here. */
    public void on(String event, Emitter.Listener listener) {
        eventListeners.put(event, listener);
    }

    /** Sends a room event; without a connection the callback is told it failed. */
    public void emit(String event, Object args, Callback<?> callback) {
        if (callback != null) {
            callback.failed("not connected to a live room");
        }
    }

    /** Live status found when joining: "start", "wait" or "stop". No live ever starts here. */
    public String getInitLiveStatus() {
        return "wait";
    }

    /** Info of the joined room; null, since no room is joined. */
    public RoomInfo getRoomInfo() {
        return null;
    }

    public boolean isLiving() {
        return false;
    }

    public boolean isVideoShow() {
        return false;
    }

    /** Sends a flower to the teacher; only possible while live, which never happens here. */
    public void sendFlower() {
    }

    public void reload() {
    }

    public void exchangeVideoAndWhiteboard() {
        ViewGroup swap = whiteboardContainer;
        whiteboardContainer = videoContainer;
        videoContainer = swap;
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onConfigurationChanged() {
    }

    /** Leaves the room: forgets the containers, views and listeners. */
    public void release() {
        whiteboardContainer = null;
        videoContainer = null;
        token = null;
        liveWaitView = null;
        liveOverView = null;
        loadingView = null;
        loadFailView = null;
        liveListener = null;
        videoConnectListener = null;
        chatMessageListener = null;
        roomMemberNumListener = null;
        broadcastListener = null;
        flowerListener = null;
        playerLoadStateChangeListener = null;
        eventListeners.clear();
    }
}
