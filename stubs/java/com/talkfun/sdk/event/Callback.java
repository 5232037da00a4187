// Stand-in for the TalkFun live SDK (com.talkfun.sdk, a vendor AAR not served by any registry
// here): only the members this app calls.
package com.talkfun.sdk.event;

/** Result of a request sent to the live room. */
public interface Callback<T> {

    void success(T result);

    void failed(String failMessage);
}
