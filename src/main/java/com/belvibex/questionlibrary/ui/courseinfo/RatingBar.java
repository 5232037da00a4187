/*
 * Draws five filled circles in a fixed-size row and colors the first mSelectedNumber of them;
 * setSelectedNumber clamps the value to 0–5 and redraws. Touch input changes the rating only after
 * setNeedTouch(true), turning the finger's x position into a count.
 */
package com.belvibex.questionlibrary.ui.courseinfo;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 课程评分的星级条：一排 5 个圆点，前 mSelectedNumber 个为选中色。
 * setNeedTouch(true) 后可点选或滑动打分（评论弹窗），否则只展示（评论列表）。
 */
public class RatingBar extends View {
    private static final int STAR_COUNT = 5;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int starSize;
    private final int starSpace;
    private int mSelectedNumber = 0;
    private boolean needTouch = false;

    public RatingBar(Context context) {
        this(context, null);
    }

    public RatingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Density comes from the system resources, not from the view's context; at density 3, 14dp
        // rounds to 42 px and 4dp to 12 px.
        float density = Resources.getSystem().getDisplayMetrics().density;
        starSize = (int) (14 * density + 0.5f);
        starSpace = (int) (4 * density + 0.5f);
    }

    public void setSelectedNumber(int selectedNumber) {
        mSelectedNumber = Math.max(0, Math.min(STAR_COUNT, selectedNumber));
        invalidate();
    }

    public int getmSelectedNumber() {
        return mSelectedNumber;
    }

    public void setNeedTouch(boolean needTouch) {
        this.needTouch = needTouch;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The measure specs are ignored and the size is always five circles plus four gaps, for
        // example 5*42+4*12 = 258 by 42 px at density 3.
        setMeasuredDimension(STAR_COUNT * starSize + (STAR_COUNT - 1) * starSpace, starSize);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float radius = starSize / 2f;
        for (int i = 0; i < STAR_COUNT; i++) {
            mPaint.setColor(i < mSelectedNumber ? Color.parseColor("#FF9800") : Color.parseColor("#E5E5E5"));
            canvas.drawCircle(i * (starSize + starSpace) + radius, radius, radius, mPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!needTouch) {
            return super.onTouchEvent(event);
        }
        // Each slot is starSize+starSpace wide: at density 3, x=100 gives 100/54 → 1, plus 1 = 2
        // circles. An x past the end clamps to 5, and a small negative x truncates to 0, giving 1.
        if (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE) {
            // 落点所在的圆点及其左边的都选中
            setSelectedNumber((int) (event.getX() / (starSize + starSpace)) + 1);
        }
        // In touch mode, returning true for every event keeps the move events coming after the
        // down event.
        return true;
    }
}
