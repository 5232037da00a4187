// Stand-in for CityPicker's SideIndexBar (com.zaaach:citypicker, not served by any registry here):
// only the members this app calls.
package com.zaaach.citypicker.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

/**
 * Vertical index bar with the letters A to Z. Touching or dragging over it reports the letter
 * under the finger and its position (0 for A) to the listener, once per change, and shows the
 * letter in the overlay TextView until the finger is lifted.
 */
public class SideIndexBar extends View {

    /**
     * Only A to Z here. CityPicker's own bar also lists entries for the located city and the hot
     * cities ahead of A, so a position reported here is smaller than the one the library would
     * report for the same letter.
     */
    private static final String[] INDEXES = {
            "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M",
            "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z"};

    private static final int TEXT_COLOR = 0xFF666666;
    private static final int SELECTED_TEXT_COLOR = 0xFF00B07F;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float defaultTextSize;
    private final int defaultWidth;
    private int touchedPosition = -1;
    private TextView overlayTextView;
    private OnIndexTouchedChangedListener onIndexChangedListener;

    public SideIndexBar(Context context) {
        this(context, null);
    }

    public SideIndexBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SideIndexBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        defaultTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12,
                getResources().getDisplayMetrics());
        defaultWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24,
                getResources().getDisplayMetrics());
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void setOnIndexChangedListener(OnIndexTouchedChangedListener listener) {
        this.onIndexChangedListener = listener;
    }

    /** The view that shows the touched letter; it is hidden while nothing is touched. */
    public SideIndexBar setOverlayTextView(TextView overlay) {
        this.overlayTextView = overlay;
        if (overlay != null) {
            overlay.setVisibility(GONE);
        }
        return this;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(resolveSize(defaultWidth, widthMeasureSpec),
                getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float itemHeight = itemHeight();
        if (itemHeight <= 0) {
            return;
        }
        paint.setTextSize(Math.min(defaultTextSize, itemHeight * 0.8f));
        Paint.FontMetrics metrics = paint.getFontMetrics();
        float baselineOffset = (itemHeight - metrics.ascent - metrics.descent) / 2f;
        float x = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
        for (int i = 0; i < INDEXES.length; i++) {
            paint.setColor(i == touchedPosition ? SELECTED_TEXT_COLOR : TEXT_COLOR);
            float y = getPaddingTop() + i * itemHeight + baselineOffset;
            canvas.drawText(INDEXES[i], x, y, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                float itemHeight = itemHeight();
                if (itemHeight <= 0) {
                    return true;
                }
                int position = (int) ((event.getY() - getPaddingTop()) / itemHeight);
                position = Math.max(0, Math.min(INDEXES.length - 1, position));
                if (position != touchedPosition) {
                    touchedPosition = position;
                    String index = INDEXES[position];
                    if (overlayTextView != null) {
                        overlayTextView.setVisibility(VISIBLE);
                        overlayTextView.setText(index);
                    }
                    if (onIndexChangedListener != null) {
                        onIndexChangedListener.onIndexChanged(index, position);
                    }
                    invalidate();
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                touchedPosition = -1;
                if (overlayTextView != null) {
                    overlayTextView.setVisibility(GONE);
                }
                invalidate();
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    private float itemHeight() {
        return (getHeight() - getPaddingTop() - getPaddingBottom()) / (float) INDEXES.length;
    }

    public interface OnIndexTouchedChangedListener {

        void onIndexChanged(String index, int position);
    }
}
