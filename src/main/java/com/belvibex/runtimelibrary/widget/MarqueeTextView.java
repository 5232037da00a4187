/*
 * A TextView that reports itself as focused at all times, so a marquee set on it keeps scrolling
 * even when another view has focus. The constructors only forward to the superclass.
 */
package com.belvibex.runtimelibrary.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class MarqueeTextView extends AppCompatTextView {
    public MarqueeTextView(Context context) {
        super(context);
    }

    public MarqueeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MarqueeTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }


    // Always report focus so the marquee keeps scrolling.
    @Override
    public boolean isFocused() {
        return true;
    }
}
