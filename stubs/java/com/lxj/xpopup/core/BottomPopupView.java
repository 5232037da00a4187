// Stand-in for the XPopup library (com.lxj:xpopup, not served by any registry here): only the
// members this app calls.
package com.lxj.xpopup.core;

import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;

/** A full-width popup at the bottom of the window over a dimmed background, as tall as its layout. */
public class BottomPopupView extends BasePopupView {

    public BottomPopupView(Context context) {
        super(context, Gravity.BOTTOM, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
    }
}
