/*
 * Holds OnShareListener behind a private constructor. UmengClient reports each share's outcome
 * through one of its three methods.
 */
package com.prilanor.umeng;

/**
 * 分享结果回调（调用方可按需把参数写成可空或非空）。
 */
public final class UmengShare {

    private UmengShare() {
    }

    public interface OnShareListener {

        void onSucceed(Platform platform);

        void onError(Platform platform, Throwable t);

        void onCancel(Platform platform);
    }
}
