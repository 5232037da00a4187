// Stand-in for the TalkFun live SDK (com.talkfun.sdk, a vendor AAR not served by any registry
// here): only the members this app calls.
package com.talkfun.sdk.event;

public interface HtDispatchFlowerListener {

    /** Number of flowers the user can send. */
    void setFlowerNum(int mineNum);

    /** Seconds until the next flower is available. */
    void setFlowerLeftTime(int leftTime);

    /** A flower was sent; the JSON names the sender and amount. */
    void sendFlowerSuccess(String json);
}
