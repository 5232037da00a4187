// Stand-in for the XPopup library (com.lxj:xpopup, not served by any registry here): only the
// members this app calls.
package com.lxj.xpopup.core;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * A popup drawn inside the activity window. {@link #show()} adds this view over the activity's
 * content ({@code android.R.id.content}); {@link #dismiss()} removes it again. On the first show
 * {@link #initPopupContent()} inflates {@link #getImplLayoutId()} into the popup's content box and
 * then {@link #onCreate()} runs, once. Touching outside the content box or pressing back
 * dismisses the popup.
 */
public class BasePopupView extends FrameLayout {

    private static final int SHADOW_COLOR = 0x7F000000;

    private final int contentGravity;
    private final int contentWidth;
    private final int contentHeight;
    private FrameLayout contentBox;
    private boolean created;
    private boolean dismissOnTouchOutside = true;
    private boolean dismissOnBackPressed = true;
    private View atView;

    public BasePopupView(Context context) {
        this(context, Gravity.CENTER, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
    }

    /**
     * Used by the popup kinds: where the content box sits, its size (MATCH_PARENT or
     * WRAP_CONTENT) and whether the rest of the window is dimmed.
     */
    protected BasePopupView(Context context, int contentGravity, int contentWidth,
            int contentHeight, boolean shadowBackground) {
        super(context);
        this.contentGravity = contentGravity;
        this.contentWidth = contentWidth;
        this.contentHeight = contentHeight;
        setBackgroundColor(shadowBackground ? SHADOW_COLOR : 0);
        setClickable(true);
        setFocusableInTouchMode(true);
    }

    /** Whether a touch outside the content closes the popup (the default) or is ignored. */
    public void setDismissOnTouchOutside(boolean dismissOnTouchOutside) {
        this.dismissOnTouchOutside = dismissOnTouchOutside;
    }

    /** Whether the back key closes the popup (the default) or is swallowed. */
    public void setDismissOnBackPressed(boolean dismissOnBackPressed) {
        this.dismissOnBackPressed = dismissOnBackPressed;
    }

    /** Places the content right below this view instead of at the popup's own gravity. */
    public void setAtView(View atView) {
        this.atView = atView;
    }

    /** The layout shown in the popup; 0 shows an empty popup. */
    protected int getImplLayoutId() {
        return 0;
    }

    /** Maximum width of the content in pixels; 0 means no limit beyond the window. */
    protected int getMaxWidth() {
        return 0;
    }

    /** Maximum height of the content in pixels; 0 means no limit beyond the window. */
    protected int getMaxHeight() {
        return 0;
    }

    /** Inflates the content layout. Runs once, on the first {@link #show()}, before onCreate. */
    protected void initPopupContent() {
        contentBox = new ContentBox(getContext());
        LayoutParams params = new LayoutParams(contentWidth, contentHeight, contentGravity);
        if (atView != null) {
            int[] anchor = new int[2];
            int[] self = new int[2];
            atView.getLocationInWindow(anchor);
            ((View) getParent()).getLocationInWindow(self);
            params.gravity = Gravity.TOP;
            params.topMargin = anchor[1] - self[1] + atView.getHeight();
        }
        addView(contentBox, params);
        int layoutId = getImplLayoutId();
        if (layoutId != 0) {
            LayoutInflater.from(getContext()).inflate(layoutId, contentBox, true);
        }
    }

    /** Called once after the content has been inflated. */
    protected void onCreate() {
    }

    /**
     * Adds the popup over the content of the activity this view's context belongs to. Showing a
     * popup that is already shown does nothing.
     */
    public BasePopupView show() {
        if (getParent() != null) {
            return this;
        }
        Activity activity = findActivity(getContext());
        if (activity == null) {
            throw new IllegalStateException("A popup needs an Activity context to show in");
        }
        ViewGroup root = activity.findViewById(android.R.id.content);
        root.addView(this, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        if (!created) {
            created = true;
            initPopupContent();
            onCreate();
        }
        requestFocus();
        return this;
    }

    /** Removes the popup from the window; it can be shown again later. */
    public void dismiss() {
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
            onDismiss();
        }
    }

    /** Dismisses the popup, then runs the action (there is no closing animation to wait for). */
    public void dismissWith(Runnable afterDismiss) {
        dismiss();
        if (afterDismiss != null) {
            afterDismiss.run();
        }
    }

    /** Called each time a shown popup has been removed from the window. */
    protected void onDismiss() {
    }

    /** Whether the popup is not on the window (never shown, or dismissed). */
    public boolean isDismiss() {
        return getParent() == null;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (dismissOnTouchOutside && event.getActionMasked() == MotionEvent.ACTION_UP && !isOnContent(event)) {
            dismiss();
        }
        // The popup is modal: touches never reach the activity below.
        return true;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (event.getAction() == KeyEvent.ACTION_UP && dismissOnBackPressed) {
                dismiss();
            }
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    private boolean isOnContent(MotionEvent event) {
        if (contentBox == null) {
            return false;
        }
        float x = event.getX();
        float y = event.getY();
        return x >= contentBox.getLeft() && x < contentBox.getRight()
                && y >= contentBox.getTop() && y < contentBox.getBottom();
    }

    private static Activity findActivity(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    /** Holds the inflated layout and applies getMaxWidth()/getMaxHeight(). */
    private final class ContentBox extends FrameLayout {

        ContentBox(Context context) {
            super(context);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int width = limit(widthMeasureSpec, getMaxWidth());
            // a layout that asks for match_parent takes the whole width the popup allows
            if (getMaxWidth() > 0 && getChildCount() > 0
                    && getChildAt(0).getLayoutParams().width == LayoutParams.MATCH_PARENT) {
                width = MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(width), MeasureSpec.EXACTLY);
            }
            super.onMeasure(width, limit(heightMeasureSpec, getMaxHeight()));
        }

        private int limit(int measureSpec, int max) {
            if (max <= 0) {
                return measureSpec;
            }
            int mode = MeasureSpec.getMode(measureSpec);
            int size = MeasureSpec.getSize(measureSpec);
            if (mode == MeasureSpec.UNSPECIFIED) {
                return MeasureSpec.makeMeasureSpec(max, MeasureSpec.AT_MOST);
            }
            return MeasureSpec.makeMeasureSpec(Math.min(size, max), mode);
        }
    }
}
