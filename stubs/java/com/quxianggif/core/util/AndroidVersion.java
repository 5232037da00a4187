// Stand-in for GifFun's core AndroidVersion utility (com.quxianggif.core.util, never published to
// any registry): only the members this app calls.
package com.quxianggif.core.util;

import android.os.Build;

/** Checks of the running Android version. */
public final class AndroidVersion {

    private AndroidVersion() {
    }

    /** Android 4.2 (API 17) or newer. */
    public static boolean hasJellyBeanMR1() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1;
    }

    /** Android 5.0 (API 21) or newer. */
    public static boolean hasLollipop() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }
}
