// Stand-in for RWidgetHelper's RTextView (com.ruffian.library, not served by any registry here):
// only the members this app calls.
package com.ruffian.library;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * TextView with configurable rounded background and border in the library. The app's in-build
 * code only finds it and sets a click listener, so it is a plain TextView here.
 */
public class RTextView extends TextView {

    public RTextView(Context context) {
        super(context);
    }

    public RTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
