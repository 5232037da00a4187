// Stand-in for the XPopup library (com.lxj:xpopup, not served by any registry here): only the
// members this app calls.
package com.lxj.xpopup.impl;

import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;

import com.lxj.xpopup.core.BasePopupView;

/**
 * A full-width menu popup with the rest dimmed: below the view given to the builder's atView, or
 * at the top of the content area when none is given.
 */
public class PartShadowPopupView extends BasePopupView {

    public PartShadowPopupView(Context context) {
        super(context, Gravity.TOP, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
    }
}
