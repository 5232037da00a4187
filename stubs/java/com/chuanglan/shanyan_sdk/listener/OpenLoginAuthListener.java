// Stand-in for the Shanyan one-key login SDK (com.chuanglan.shanyan_sdk, a vendor AAR not served by
// any registry here): only the members this app calls.
package com.chuanglan.shanyan_sdk.listener;

public interface OpenLoginAuthListener {

    void getOpenLoginAuthStatus(int code, String result);
}
