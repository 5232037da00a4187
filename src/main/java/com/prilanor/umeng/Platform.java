package com.prilanor.umeng;

/**
 * 分享目标平台：0 微信好友，1 微信朋友圈（与 UmengClient.share 的 platformType 一致）。
 */
public enum Platform {
    WECHAT,
    CIRCLE
}
