// Stand-in for the XPopup library (com.lxj:xpopup, not served by any registry here): only the
// members this app calls.
package com.lxj.xpopup;

import android.content.Context;

import com.lxj.xpopup.core.BasePopupView;

/**
 * Entry point of the popup builder. The app only uses {@code new XPopup.Builder(context)
 * .asCustom(popup).show()}.
 */
public final class XPopup {

    private XPopup() {
    }

    public static class Builder {

        /**
         * The popup shows in the activity of its own context, so the builder keeps nothing.
         */
        public Builder(Context context) {
        }

        /** Returns the given popup, ready for {@link BasePopupView#show()}. */
        public BasePopupView asCustom(BasePopupView popupView) {
            return popupView;
        }
    }
}
