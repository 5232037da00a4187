/*
 * Draws a fixed-height bar: a light gray line across the full width, then a darker line from the
 * left whose length is number / count of that width. setNumberAndCount changes both values and
 * asks for a redraw.
 */
package com.belvibex.questionlibrary.ui.courseinfo;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.belvibex.questionlibrary.R;

import java.text.DecimalFormat;

public class StarProgressView extends View {
    private int commentCount = 10;
    private int commentNumber = 0;

    private int height = 50;
    private Paint mPaint = new Paint();
    private Rect mBound = new Rect();

    public StarProgressView(Context context) {
        this(context, null);
    }

    public StarProgressView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StarProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // At density 2.0 this is 8 * 2 + 0.5 = 16.5, cast to 16 px.
        height = dp2px(8);
    }

    public int dp2px(float dpValue) {
        float density = Resources.getSystem().getDisplayMetrics().density;
        return (int) (dpValue * density + 0.5f);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        //重新设置宽高
        setMeasuredDimension(widthMeasureSpec, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        //绘制灰色进度条
        mPaint.setColor(getResources().getColor(R.color.light_gray));
        mPaint.setStrokeWidth(10);
        canvas.drawLine(0, height / 2 + 2, getWidth(), height / 2 + 2, mPaint);

        //绘制进度条
        mPaint.setColor(getResources().getColor(R.color.location_gray));
        mPaint.setStrokeWidth(10);
        int width = 0;
        try {
            // For number 3, count 10 and width 300 this gives 90. With count 0 the division gives
            // Infinity or NaN, which DecimalFormat prints as a non-digit symbol, so parseInt
            // throws; the catch keeps width at 0 and only the gray line shows.
            width = Integer.parseInt(new DecimalFormat("0").format(commentNumber * 1.0 / commentCount * getWidth()));
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

        canvas.drawLine(0, height / 2 + 2, width, height / 2 + 2, mPaint);
    }

    //设置当前数量与总数并重绘
    public void setNumberAndCount(int number,int count){
        // Until the first call, the defaults of 0 and 10 draw an empty bar.
        this.commentCount = count;
        this.commentNumber = number;
        postInvalidate();
    }
}
