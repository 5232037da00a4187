// Stand-in for the JPush/JCore Android SDK (cn.jiguang.sdk:jpush/jcore, not served by any registry
// here): only the members this app calls.
package cn.jpush.android.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/** Base of the app's push service declaration; it binds nothing and does no work. */
public class JCommonService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
