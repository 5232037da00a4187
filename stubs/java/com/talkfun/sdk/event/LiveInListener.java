// Stand-in for the TalkFun live SDK (com.talkfun.sdk, a vendor AAR not served by any registry
// here): only the members this app calls.
package com.talkfun.sdk.event;

public interface LiveInListener {

    /** The room was joined. */
    void onLaunch();

    void onInitFail(String message);

    void onLiveStart();

    void onLiveStop();

    /** The same account joined elsewhere. */
    void memberForceout();

    /** An administrator removed the user. */
    void memberKick();
}
