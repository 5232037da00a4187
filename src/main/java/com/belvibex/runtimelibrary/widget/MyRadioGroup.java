/*
 * Lays radio buttons out left to right and starts a new row when the next child, with its margins,
 * would pass the right padding. onMeasure sums row widths and heights to size the group, and
 * onLayout repeats the same wrap rule to place each child. Both methods must keep that rule in
 * step, or children will be placed outside the measured area.
 */
package com.belvibex.runtimelibrary.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;

/**
 * RadioGroup that wraps its children onto new lines when a line is full.
 */
public class MyRadioGroup extends RadioGroup {
    public MyRadioGroup(Context context) {
        super(context);
    }

    public MyRadioGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int sizeWidth=MeasureSpec.getSize(widthMeasureSpec);
        int sizeWidthMpde=MeasureSpec.getMode(widthMeasureSpec);
        int sizeHeight=MeasureSpec.getSize(heightMeasureSpec);
        int sizeHeightMpde=MeasureSpec.getMode(heightMeasureSpec);
        // Children are measured first, because the wrap test needs each one's measured width.
        measureChildren(widthMeasureSpec, heightMeasureSpec);
        int childNum=getChildCount();
        int lineWidth=0,allLineWidth=0,lineHeight=0,allHeight=0;

        // Worked example: width 300, padding 10 on each side, and three children 120 wide. The
        // first gives 120+0+20=140, which fits. The second gives 120+120+20=260, which fits, so
        // the row is 240 wide. The third gives 380, which exceeds 300, so it starts a second row.
        // Width becomes 240, and the height is the sum of both rows.
        for (int i=0;i<childNum;i++){
            View child=getChildAt(i);
            // The cast holds because RadioGroup's layout params extend the margin-aware
            // LinearLayout params.
            MarginLayoutParams lp= (MarginLayoutParams) child.getLayoutParams();
            int cWidth=child.getMeasuredWidth()+lp.leftMargin+lp.rightMargin;
            int cHeight=child.getMeasuredHeight()+lp.topMargin+lp.bottomMargin;
            if (cWidth+lineWidth+getPaddingLeft()+getPaddingRight()>sizeWidth){
                allLineWidth=Math.max(lineWidth,allLineWidth);
                lineWidth=cWidth;
                allHeight+=lineHeight;
                lineHeight=cHeight;
            }else{
                lineHeight=Math.max(lineHeight,cHeight);
                lineWidth+=cWidth;
            }
            // The last child closes the open row, because no later child triggers the wrap branch
            // that adds its height.
            if (i==childNum-1){
                allLineWidth=Math.max(lineWidth,allLineWidth);
                allHeight+=lineHeight;
            }
        }
        // An EXACTLY spec keeps the parent's size. Any other mode uses the content extent plus
        // padding.
        sizeWidth=sizeWidthMpde==MeasureSpec.EXACTLY?sizeWidth:allLineWidth+getPaddingLeft()+getPaddingRight();
        sizeHeight=sizeHeightMpde==MeasureSpec.EXACTLY?sizeHeight:allHeight+getPaddingTop()+getPaddingBottom();
        setMeasuredDimension(sizeWidth,sizeHeight);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int childNum=getChildCount();
        int l1=getPaddingLeft();
        int t1=getPaddingTop();
        int lineHeight=0;
        for (int i=0;i<childNum;i++){
            View child=getChildAt(i);
            MarginLayoutParams lp= (MarginLayoutParams) child.getLayoutParams();
            int cWidth=child.getMeasuredWidth()+lp.leftMargin+lp.rightMargin;
            // r - l is the group's laid-out width, which mirrors sizeWidth in onMeasure. A
            // wrapping child resets x to the left padding and moves y down by the finished row's
            // tallest child.
            if (cWidth+l1+getPaddingRight()>r-l){
                l1=getPaddingLeft();
                t1+=lineHeight;
                lineHeight=getChildAt(i).getMeasuredHeight()+lp.topMargin+lp.bottomMargin;
            }else{
                lineHeight=Math.max(lineHeight,child.getMeasuredHeight()+lp.topMargin+lp.bottomMargin);
            }
            // The child is placed inside its margins at its measured size.
            int l2=l1+lp.leftMargin;
            int t2=t1+lp.topMargin;
            int r2=l2+child.getMeasuredWidth();
            int b2=t2+child.getMeasuredHeight();
            child.layout(l2,t2,r2,b2);
            // x then advances past the child and both of its margins, matching the cWidth used in
            // the wrap test.
            l1+=lp.leftMargin+child.getMeasuredWidth()+lp.rightMargin;
        }
    }
}
