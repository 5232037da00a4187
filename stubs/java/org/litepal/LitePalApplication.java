// Stand-in for the LitePal library (org.litepal.guolindev:core, not served by any registry here):
// only the members this app calls.
package org.litepal;

import android.app.Application;
import android.content.Context;

/**
 * Application base class that gives LitePal its context. The app's Application must extend it.
 */
public class LitePalApplication extends Application {

    /** The running application, read by {@link LitePalDb}. */
    static Context sContext;

    public LitePalApplication() {
        sContext = this;
    }
}
