/*
 * Shows a centered XPopup dialog whose title, message, buttons and header image come from a
 * PopViewBean, and reports button presses through OnPopClick. The popup base class inflates the
 * layout named by getImplLayoutId, then initPopupContent finds the views, wires the three click
 * listeners and finally calls initPopData to apply the bean. The OK and cancel buttons notify the
 * callback before dismissing, while the close icon only dismisses.
 */
package com.belvibex.runtimelibrary.ui.download;

import android.content.Context;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvibex.runtimelibrary.R;
import com.belvibex.runtimelibrary.ui.download.model.PopViewBean;
import com.lxj.xpopup.core.CenterPopupView;

public class DefaultDialog extends CenterPopupView {

    private Context mContext;
    private PopViewBean mPopViewBean;
    private ImageView imgHeader;
    private TextView tvTitle;
    private TextView tvMessage;
    private TextView tvCancle;
    private TextView tvOk;
    private ImageView imgDismiss;
    /**
     * One callback serves both buttons; it may be null, so each listener checks it before calling.
     */
    private OnPopClick mOkClick;

    public DefaultDialog(Context context, PopViewBean popViewBean, OnPopClick onOKClick) {
        super(context);
        this.mContext = context;
        this.mOkClick = onOKClick;
        // A null bean is replaced by a default one, so later code reads it without null checks:
        // both buttons shown and every text empty.
        mPopViewBean = popViewBean == null ? new PopViewBean() : popViewBean;
    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.pop_default_view;
    }

    @Override
    protected void initPopupContent() {
        super.initPopupContent();
        imgHeader = findViewById(R.id.pop_img_header);
        tvTitle = findViewById(R.id.pop_tv_title);
        tvMessage = findViewById(R.id.pop_tv_message);
        tvCancle = findViewById(R.id.pop_tv_cancle);
        tvOk = findViewById(R.id.pop_tv_ok);
        imgDismiss = findViewById(R.id.pop_img_dismiss);
        // Cancel calls onCancle first and then dismisses, so the callback runs while the dialog is
        // still showing.
        tvCancle.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOkClick != null) {
                    mOkClick.onCancle();
                }
                dismiss();
            }
        });
        tvOk.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOkClick != null) {
                    mOkClick.onClick();
                }
                dismiss();
            }
        });
        // The close icon dismisses without calling either callback.
        imgDismiss.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // Runs last because it writes into the views found above.
        initPopData();
    }

    private void initPopData() {
        // The bean's getters give "" instead of null, so Html.fromHtml always receives a string;
        // markup in the title is rendered.
        tvTitle.setText(Html.fromHtml(mPopViewBean.getTitle()));
        if (!isEmpty(mPopViewBean.getMessage())) {
            tvMessage.setText(Html.fromHtml(mPopViewBean.getMessage()));
        } else {
            tvMessage.setVisibility(View.GONE);
        }
        // An empty message hides the message view, so it takes no space in the layout.
        tvMessage.setVisibility(isEmpty(mPopViewBean.getMessage()) ? View.GONE : View.VISIBLE);
        if (mPopViewBean.isShowBtnNo()) {
            tvCancle.setVisibility(View.VISIBLE);
            imgDismiss.setVisibility(View.VISIBLE);
        } else {
            tvCancle.setVisibility(View.GONE);
        }
        tvOk.setVisibility(mPopViewBean.isShowBtnYes() ? View.VISIBLE : View.GONE);
        // Button labels replace the layout's text only when non-empty; otherwise the layout's own
        // text stays.
        if (!isEmpty(mPopViewBean.getBtnNoName())) {
            tvCancle.setText(mPopViewBean.getBtnNoName());
        }
        if (!isEmpty(mPopViewBean.getBtnYesName())) {
            tvOk.setText(mPopViewBean.getBtnYesName());
        }
        // A header drawable, when given, is set as the image view's background rather than its
        // image.
        if (mPopViewBean.getImgHeader() != null) {
            imgHeader.setBackground(mPopViewBean.getImgHeader());
        }
    }

    /**
     * True for null or zero-length text.
     */
    public boolean isEmpty(CharSequence s) {
        return s == null || s.length() == 0;
    }

    public interface OnPopClick {
        void onClick();

        void onCancle();
    }
}
