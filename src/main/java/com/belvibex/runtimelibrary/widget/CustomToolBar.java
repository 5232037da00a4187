/*
 * Builds a toolbar from an inflated layout holding a back image, a centered title and a right-hand
 * text, styled from CustomToolBar XML attributes. The constructor reads the attributes into
 * fields, and initView then pushes them into the child views and registers this class as the click
 * handler. Clicks on the back image either finish the top activity through ActivityCollector or go
 * to a caller's left listener, depending on canBack. Calling setShow turns canBack off for good.
 * Clicks on the right text go to an optional OnRightClickListener.
 */
package com.belvibex.runtimelibrary.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.TintTypedArray;
import androidx.appcompat.widget.Toolbar;

import com.bumptech.glide.Glide;
import com.belvibex.runtimelibrary.R;
import com.belvibex.runtimelibrary.util.ActivityCollector;

public class CustomToolBar extends Toolbar implements View.OnClickListener {

    private String title;
    private String rightText;
    private Drawable leftImg;
    private boolean showRight;
    private boolean showBack;
    private int titleColor;
    private int rightTextColor;
    private float rightTextSize;
    /**
     * While true, back clicks finish the top activity. Only setShow clears it, and nothing sets it
     * back.
     */
    private boolean canBack = true;
    public ImageView ivBack;
    private TextView tvTitle;
    public TextView tvRight;
    private OnRightClickListener onRightClickListener;
    private com.belvibex.runtimelibrary.common.OnClickListener onLeftClickListener;

    private View view;

    public CustomToolBar(Context context) {
        this(context, null);
    }

    public CustomToolBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomToolBar(Context context, AttributeSet attrs, int defStyleAttr) {

        super(context, attrs, defStyleAttr);
        // The attributes are read into fields first because initView applies them. The typed array
        // is recycled before initView runs.
        TintTypedArray a = TintTypedArray.obtainStyledAttributes(getContext(), attrs
                , R.styleable.CustomToolBar, defStyleAttr, 0);
        title = a.getString(R.styleable.CustomToolBar_customTitle);
        leftImg = a.getDrawable(R.styleable.CustomToolBar_leftImg);
        showRight = a.getBoolean(R.styleable.CustomToolBar_showRight, false);
        showBack = a.getBoolean(R.styleable.CustomToolBar_showBack, true);
        rightText = a.getString(R.styleable.CustomToolBar_rightText);
        titleColor = a.getColor(R.styleable.CustomToolBar_titleColor
                , getResources().getColor(R.color.black));
        rightTextColor = a.getColor(R.styleable.CustomToolBar_rightTextColor
                , getResources().getColor(R.color.black));
        // The default 16 here is in raw pixels, not sp.
        rightTextSize = a.getDimension(R.styleable.CustomToolBar_rightTextSize, 16);
        boolean hasRightTextSize = a.hasValue(R.styleable.CustomToolBar_rightTextSize);
        a.recycle();
        initView();
        // The size is applied only when the attribute was actually given, so the layout's own text
        // size stays in effect otherwise.
        if (hasRightTextSize) {
            tvRight.setTextSize(TypedValue.COMPLEX_UNIT_PX, rightTextSize);
        }
    }

    /**
     * The inflated view is kept in a field and reused if present. It is added with full width and
     * vertical centering, so it fills the toolbar's content area.
     */
    private void initView() {
        if (view == null) {
            view = View.inflate(getContext(), R.layout.layout_custom_tool_bar, null);
        }
        ivBack = view.findViewById(R.id.iv_custom_tool_bar_back);
        tvTitle = view.findViewById(R.id.tv_custom_tool_bar_title);
        tvRight = view.findViewById(R.id.tv_custom_tool_bar_right);
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER_VERTICAL);
        addView(view, layoutParams);
        tvTitle.setText(title);
        tvTitle.setTextColor(titleColor);
        tvRight.setVisibility(showRight ? VISIBLE : GONE);
        tvRight.setText(rightText);
        tvRight.setTextColor(rightTextColor);
        if (leftImg != null) {
            ivBack.setImageDrawable(leftImg);
        }
        // The back listener is attached only when showBack is true, so a hidden back image gets no
        // click handling unless setShow later enables it.
        if (showBack) {
            ivBack.setVisibility(View.VISIBLE);
            ivBack.setOnClickListener(this);
        } else {
            ivBack.setVisibility(View.GONE);
        }
        tvRight.setOnClickListener(this);

    }

    /**
     * This reads the view's current text, whereas getRightText returns the stored field.
     */
    public String getCustomTitle() {
        return tvTitle.getText().toString();
    }

    public void setCustomTitle(CharSequence customTitle) {
        tvTitle.setText(customTitle);
    }

    public void showCustomTitle(boolean isShow) {
        if (isShow) {
            tvTitle.setVisibility(View.VISIBLE);
        } else {
            tvTitle.setVisibility(View.GONE);
        }
    }

    public String getRightText() {
        return rightText;
    }

    /**
     * rightText must be non-null, because toString is called on it. The field is kept in step so
     * that getRightText reflects the change.
     */
    public void setRightText(CharSequence rightText) {
        this.rightText = rightText.toString();
        tvRight.setText(rightText);
    }

    /**
     * Glide loads asynchronously into ivBack and replaces any drawable set from the leftImg
     * attribute.
     */
    public void setLeftImg(String leftImg) {
        Glide.with(getContext()).load(leftImg).into(ivBack);

    }

    public void setLeftImg(int leftImg) {
        Glide.with(getContext()).load(leftImg).into(ivBack);

    }

    /**
     * The right drawable is forced to dp_10 square bounds, while left, top and bottom keep their
     * intrinsic bounds. The first call clears the right slot, and the second places the
     * custom-bounded drawable there. right must be non-null.
     */
    public void setTextRightImag(Drawable left, Drawable top, Drawable right, Drawable bottom, int padding) {
        right.setBounds(0, 0, getResources().getDimensionPixelSize(R.dimen.dp_10), getResources().getDimensionPixelSize(R.dimen.dp_10));
        tvRight.setCompoundDrawablesWithIntrinsicBounds(left, top, null, bottom);
        Drawable[] drawables = tvRight.getCompoundDrawables();
        tvRight.setCompoundDrawables(drawables[0], drawables[1], right, drawables[3]);
        tvRight.setCompoundDrawablePadding(padding);
    }

    /**
     * This also disables the finish-on-back behaviour, so from now on back clicks reach only
     * onLeftClickListener.
     */
    public void setShow(boolean back, boolean right) {
        canBack = false;
        if (back) {
            ivBack.setVisibility(VISIBLE);
            ivBack.setOnClickListener(this);
        } else {
            ivBack.setVisibility(GONE);
        }
        if (right) {
            tvRight.setVisibility(VISIBLE);
        } else {
            tvRight.setVisibility(GONE);
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // The views are told apart by their layout ids, because this one handler serves both
        // ivBack and tvRight.
        if (id == R.id.iv_custom_tool_bar_back) {
            if (canBack) {
                ActivityCollector.INSTANCE.finishTop();
            } else {
                if (onLeftClickListener != null) {
                    // The left listener receives the fixed string "back press" as its argument.
                    onLeftClickListener.onClick("back press");
                }
            }
        } else if (id == R.id.tv_custom_tool_bar_right) {
            if (onRightClickListener != null) {
                onRightClickListener.onClick();
            }
        }
    }

    public void setOnRightClickListener(OnRightClickListener onRightClickListener) {
        this.onRightClickListener = onRightClickListener;
    }

    public void setLeftClickListener(com.belvibex.runtimelibrary.common.OnClickListener onLeftClickListener) {
        this.onLeftClickListener = onLeftClickListener;
    }

    public interface OnRightClickListener {
        void onClick();
    }

}
