/*
 * Frame layout that rewrites its measure specs so that width divided by height equals mSizeRatio,
 * which every constructor sets to 1, making the view square. Each constructor chains to the
 * four-argument one, where the ratio is set.
 */
package com.belvibex.runtimelibrary.ui.pictureselect;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public final class RatioFrameLayout extends FrameLayout {

    /**
     * Width divided by height; fixed at 1 here, so a 300 px width yields a 300 px height.
     */
    private final float mSizeRatio;

    public RatioFrameLayout(Context context) {
        this(context, null);
    }

    public RatioFrameLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RatioFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public RatioFrameLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        mSizeRatio = 1;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // A zero ratio would divide by zero below, so measuring then proceeds unchanged.
        if (mSizeRatio != 0) {
            // 原始宽高和真正的宽高可能不相等，因为要考虑父类的限制测量模式
            int originWidth = View.MeasureSpec.getSize(widthMeasureSpec);
            int originHeight = View.MeasureSpec.getSize(heightMeasureSpec);
            int widthMeasureMode = View.MeasureSpec.getMode(widthMeasureSpec);
            int heightMeasureMode = View.MeasureSpec.getMode(heightMeasureSpec);
            // 需要判断此控件的高和宽是否被定死，否则不生效
            if (widthMeasureMode == View.MeasureSpec.EXACTLY && heightMeasureMode == View.MeasureSpec.EXACTLY) {
                // When both sides are exact, the shorter side wins: 300 by 500 becomes 300 by 300
                // through this branch, and 500 by 300 falls to the next branch and also becomes
                // 300 by 300.
                if (((originWidth / mSizeRatio) <= originHeight)) {
                    // 宽固定大小，高设置成相应大小
                    heightMeasureSpec = View.MeasureSpec.makeMeasureSpec((int) (originWidth / mSizeRatio), View.MeasureSpec.EXACTLY);
                } else if ((originHeight * mSizeRatio) <= originWidth) {
                    // 高固定大小，宽设置成相应大小
                    widthMeasureSpec = View.MeasureSpec.makeMeasureSpec((int) (originHeight * mSizeRatio), View.MeasureSpec.EXACTLY);
                }
            } else if (widthMeasureMode == View.MeasureSpec.EXACTLY) {
                // Only the width is exact, so the height follows it: width 200 gives height 200.
                heightMeasureSpec = View.MeasureSpec.makeMeasureSpec((int) (originWidth / mSizeRatio), View.MeasureSpec.EXACTLY);
            } else if (heightMeasureMode == View.MeasureSpec.EXACTLY) {
                // Only the height is exact, so the width follows it.
                widthMeasureSpec = View.MeasureSpec.makeMeasureSpec((int) (originHeight * mSizeRatio), View.MeasureSpec.EXACTLY);
            }
        }
        // With neither side exact the specs pass through unchanged.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
