// Stand-in for the Shanyan one-key login SDK (com.chuanglan.shanyan_sdk, a vendor AAR not served by
// any registry here): only the members this app calls.
package com.chuanglan.shanyan_sdk.tool;

/**
 * Look of the one-key auth page, passed to OneKeyLoginManager.setAuthThemeConfig. The stand-in
 * shows no auth page, so the config carries no settings.
 */
public class ShanYanUIConfig {

    private ShanYanUIConfig() {
    }

    public static class Builder {

        public Builder() {
        }

        public ShanYanUIConfig build() {
            return new ShanYanUIConfig();
        }
    }
}
