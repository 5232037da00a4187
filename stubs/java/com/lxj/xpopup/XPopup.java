// Stand-in for the XPopup library (com.lxj:xpopup, not served by any registry here): only the
// members this app calls.
package com.lxj.xpopup;

import android.content.Context;
import android.view.View;

import com.lxj.xpopup.core.BasePopupView;

/**
 * Entry point of the popup builder. The app uses {@code new XPopup.Builder(context)
 * [.dismissOnTouchOutside(false)][.dismissOnBackPressed(false)][.atView(view)].asCustom(popup).show()}.
 */
public final class XPopup {

    private XPopup() {
    }

    public static class Builder {

        private boolean dismissOnTouchOutside = true;
        private boolean dismissOnBackPressed = true;
        private View atView;

        /**
         * The popup shows in the activity of its own context, so the builder keeps only options.
         */
        public Builder(Context context) {
        }

        /** Whether touching outside the popup closes it (true by default). */
        public Builder dismissOnTouchOutside(boolean dismissOnTouchOutside) {
            this.dismissOnTouchOutside = dismissOnTouchOutside;
            return this;
        }

        /** Whether the back key closes the popup (true by default). */
        public Builder dismissOnBackPressed(boolean dismissOnBackPressed) {
            this.dismissOnBackPressed = dismissOnBackPressed;
            return this;
        }

        /** Shows the popup right below this view (used with PartShadowPopupView menus). */
        public Builder atView(View atView) {
            this.atView = atView;
            return this;
        }

        /** Returns the given popup with the builder's options, ready for {@link BasePopupView#show()}. */
        public BasePopupView asCustom(BasePopupView popupView) {
            popupView.setDismissOnTouchOutside(dismissOnTouchOutside);
            popupView.setDismissOnBackPressed(dismissOnBackPressed);
            popupView.setAtView(atView);
            return popupView;
        }
    }
}
