/*
 * Static pass-throughs behind a private constructor, each forwarding directly to the WakeLock
 * method of the same name; a null wakeLock throws NullPointerException.
 */
package com.belvibex.runtimelibrary.ui.live;

import android.os.PowerManager;

/**
 * 直播间亮屏锁的调用。Kotlin 在本构建里用旧的 class 文件读取方式，读不到 PowerManager.WakeLock
 * 的成员，所以这几个调用经由 Java。
 */
final class LiveWakeLock {

    private LiveWakeLock() {
    }

    static void acquire(PowerManager.WakeLock wakeLock) {
        wakeLock.acquire();
    }

    static boolean isHeld(PowerManager.WakeLock wakeLock) {
        return wakeLock.isHeld();
    }

    static void release(PowerManager.WakeLock wakeLock) {
        wakeLock.release();
    }
}
