// Stand-in for the TalkFun live SDK (com.talkfun.sdk, a vendor AAR not served by any registry
// here): only the members this app calls.
package com.talkfun.sdk.module;

/** A broadcast message of the room; the app reads none of it. */
public class BroadcastEntity {
}
