// Stand-in for the Umeng share SDK (com.umeng.umsdk:share-core/share-wx, not served by any registry
// here; the share service can't be had): only the members this app calls.
package com.umeng.socialize.bean;

/** Share targets: WeChat chat and WeChat moments. */
public enum SHARE_MEDIA {
    WEIXIN,
    WEIXIN_CIRCLE
}
