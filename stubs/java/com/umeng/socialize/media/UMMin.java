// Stand-in for the Umeng share SDK (com.umeng.umsdk:share-core/share-wx, not served by any registry
// here; the share service can't be had): only the members this app calls.
package com.umeng.socialize.media;

/** A WeChat mini-program card: the page path in the mini program (userName), with a fallback web url. */
public class UMMin extends BaseMediaObject {

    private String path = "";
    private String userName = "";

    public UMMin(String url) {
        super(url);
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }
}
