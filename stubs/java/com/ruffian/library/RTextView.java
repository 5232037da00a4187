// Stand-in for RWidgetHelper's RTextView (com.ruffian.library, not served by any registry here):
// only the members this app calls.
package com.ruffian.library;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * TextView with configurable rounded background and border in the library. Here the normal-state
 * background colour and border are set on the view's shape background (the layout's shape
 * drawable, or a plain rectangle when it has none).
 */
public class RTextView extends TextView {

    private int borderColorNormal;
    private int borderWidthNormal;

    public RTextView(Context context) {
        super(context);
    }

    public RTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** Fill colour of the background shape. */
    public RTextView setBackgroundColorNormal(int color) {
        shape().setColor(color);
        return this;
    }

    /** Colour of the background shape's border. */
    public RTextView setBorderColorNormal(int color) {
        borderColorNormal = color;
        shape().setStroke(borderWidthNormal, borderColorNormal);
        return this;
    }

    /** Width of the background shape's border in pixels; 0 draws none. */
    public RTextView setBorderWidthNormal(int width) {
        borderWidthNormal = width;
        shape().setStroke(borderWidthNormal, borderColorNormal);
        return this;
    }

    private GradientDrawable shape() {
        Drawable background = getBackground();
        if (background instanceof GradientDrawable) {
            // mutate: the other views inflated from the same shape keep their own colours
            return (GradientDrawable) background.mutate();
        }
        GradientDrawable shape = new GradientDrawable();
        setBackground(shape);
        return shape;
    }
}
