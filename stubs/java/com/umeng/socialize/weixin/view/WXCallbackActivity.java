// Stand-in for Umeng share's WeChat callback activity (com.umeng.umsdk:share-wx, not served by any
// registry here): only the members this app calls.
package com.umeng.socialize.weixin.view;

import android.app.Activity;
import android.os.Bundle;

/**
 * Base of the activity WeChat starts to hand back a result. Without Umeng and WeChat no result is
 * handed on from the intent, and the screen has nothing to show, so it closes at once. A
 * subclass's own WeChat callbacks (onReq/onResp) can still be called directly.
 */
public class WXCallbackActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
