// Stand-in for the Umeng share SDK (com.umeng.umsdk:share-core/share-wx, not served by any registry
// here; the share service can't be had): only the members this app calls.
package com.umeng.socialize.media;

/** A web page link. */
public class UMWeb extends BaseMediaObject {

    public UMWeb(String url) {
        super(url);
    }
}
