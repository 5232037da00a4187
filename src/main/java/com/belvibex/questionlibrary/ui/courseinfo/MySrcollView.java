/*
 * A ScrollView that stops intercepting a gesture once its summed horizontal movement exceeds its
 * summed vertical movement, which leaves sideways drags to its children.
 */
package com.belvibex.questionlibrary.ui.courseinfo;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class MySrcollView extends ScrollView {
    private float xDistance,yDistance,xLast,yLast;

    public MySrcollView(Context context, AttributeSet attrs){
        super(context,attrs);

    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()){
            case MotionEvent.ACTION_DOWN:
                xDistance = yDistance = 0f;
                xLast = ev.getX();
                yLast = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                final float curX = ev.getX();
                final float curY = ev.getY();
                xDistance += Math.abs(curX-xLast);
                yDistance += Math.abs(curY-yLast);
                xLast = curX;
                yLast = curY;
                // The totals only grow after ACTION_DOWN resets them: moves of (2, 6) then (9, 1)
                // give 11 against 7, so the second move is not intercepted.
                if (xDistance > yDistance) return false;
        }
        return super.onInterceptTouchEvent(ev);
    }
}
