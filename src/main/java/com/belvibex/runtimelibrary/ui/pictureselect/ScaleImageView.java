/*
 * Image view that shrinks while pressed and returns to full size when released.
 */
package com.belvibex.runtimelibrary.ui.pictureselect;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public final class ScaleImageView extends AppCompatImageView {

    /** 缩放比例 */
    private float mScaleSize = 1.2f;

    /**
     * Every constructor reaches this one, so after construction the pressed scale is 0.95, not the
     * field's initial 1.2, until setScaleSize is called again.
     */
    public ScaleImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setScaleSize(0.95f);
    }

    public ScaleImageView(Context context) {
        this(context, null);
    }

    public ScaleImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Runs when the pressed state changes; scaling is around the view's pivot, by default its
     * center, and resets to 1 on release.
     */
    @Override
    protected void dispatchSetPressed(boolean pressed) {
        // pressed = false表示手指抬起
        // pressed = true表示手指按下
        if (pressed) {
            // 设置图片的缩放比例
            setScaleX(mScaleSize);
            setScaleY(mScaleSize);
        } else {
            setScaleX(1);
            setScaleY(1);
        }
    }

    /**
     * A value below 1 shrinks the view on press; above 1 enlarges it.
     */
    public void setScaleSize(float scaleSize) {
        mScaleSize = scaleSize;
    }
}
