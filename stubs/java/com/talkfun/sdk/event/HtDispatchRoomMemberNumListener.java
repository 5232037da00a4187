// Stand-in for the TalkFun live SDK (com.talkfun.sdk, a vendor AAR not served by any registry
// here): only the members this app calls.
package com.talkfun.sdk.event;

public interface HtDispatchRoomMemberNumListener {

    void updateMemberTotal(int total);
}
