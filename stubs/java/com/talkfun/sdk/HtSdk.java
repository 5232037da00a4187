// Stand-in for the TalkFun live SDK (com.talkfun.sdk, a vendor AAR not served by any registry
// here): only the members this app calls.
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

/**
 * Live room client. There is no live service behind this stand-in: every call is accepted, but no
 * room is joined, nothing is streamed or shown in the containers, and no listener is ever called
 * because no room event ever arrives. The room is never live, has no video and no room info; a
 * message sent with {@link #emit} fails at once.
 */
public class HtSdk {

    private static final HtSdk INSTANCE = new HtSdk();

    private HtSdk() {
    }

    public static HtSdk getInstance() {
        return INSTANCE;
    }

    /** Whiteboard container, camera container and room token; no room is joined. */
    public void init(ViewGroup whiteboardContainer, ViewGroup videoContainer, String token) {
    }

    public void setLiveWaitView(View view) {
    }

    public void setLiveOverView(View view) {
    }

    public void setLoadingView(View view) {
    }

    public void setLoadFailView(View view) {
    }

    public void setPauseInBackground(boolean pause) {
    }

    public void setLiveListener(LiveInListener listener) {
    }

    public void setVideoConnectListener(VideoConnectListener listener) {
    }

    public void setHtDispatchChatMessageListener(HtDispatchChatMessageListener listener) {
    }

    public void setHtDispatchRoomMemberNumListener(HtDispatchRoomMemberNumListener listener) {
    }

    public void setHtBroadcastListener(HtBroadcastListener listener) {
    }

    public void setHtDispatchFlowerListener(HtDispatchFlowerListener listener) {
    }

    public void setOnPlayerLoadStateChangeListener(OnPlayerLoadStateChangeListener listener) {
    }

    /** Listens for a room event by name (e.g. "chat:disable:all"). */
    public void on(String event, Emitter.Listener listener) {
    }

    /** Sends a room event; without a connection the callback is told it failed. */
    public void emit(String event, Object args, Callback<?> callback) {
        if (callback != null) {
            callback.failed("not connected to a live room");
        }
    }

    /** Live status found when joining: "start", "wait" or "stop"; no live ever starts here. */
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

    /** Flowers can only be sent while live, which never happens here. */
    public void sendFlower() {
    }

    public void reload() {
    }

    public void exchangeVideoAndWhiteboard() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onConfigurationChanged() {
    }

    public void release() {
    }
}
