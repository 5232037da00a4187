/*
 * Centered popup that formats the saved progress into one line of text and reports the user's
 * choice through OnContinueListener. Tapping continue closes the popup and runs onContinue once
 * the dismissal completes. onDismiss is sent on every dismissal, including that one.
 */
package com.belvibex.questionlibrary.ui.copyDoExercise;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.belvibex.questionlibrary.R;
import com.lxj.xpopup.core.CenterPopupView;

/**
 * 考试暂停后回到页面时的提示：显示已答题数和剩余时间，点“继续答题”接着考。
 */
public class ExaminationContinuePop extends CenterPopupView {

    private final ExaminationContinueInfoLocalBean continueInfo;
    private final OnContinueListener onContinueListener;

    public ExaminationContinuePop(Context context, ExaminationContinueInfoLocalBean continueInfo, OnContinueListener onContinueListener) {
        super(context);
        this.continueInfo = continueInfo;
        this.onContinueListener = onContinueListener;
    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.layout_pop_examination_continue;
    }

    @Override
    protected void onCreate() {
        super.onCreate();
        TextView tvContent = findViewById(R.id.tv_pop_examination_continue_content);
        // duration 是剩余的秒数
        long duration = continueInfo.getDuration();
        // For example, 3725 seconds prints as 01:02:05 (3725/3600=1, 125/60=2, 3725%60=5); more
        // than 99 hours simply takes more digits.
        tvContent.setText("已答 " + continueInfo.getCurrent() + "/" + continueInfo.getTotal() + " 题，剩余时间 "
                + String.format("%02d:%02d:%02d", duration / 3600, duration % 3600 / 60, duration % 60));
        findViewById(R.id.rtv_pop_examination_continue).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismissWith(new Runnable() {
                    @Override
                    public void run() {
                        onContinueListener.onContinue();
                    }
                });
            }
        });
    }

    @Override
    protected void onDismiss() {
        // Because the continue path also reaches this, onDismiss on its own does not mean the user
        // gave up on the exam.
        super.onDismiss();
        onContinueListener.onDismiss();
    }

    public interface OnContinueListener {
        void onContinue();

        void onDismiss();
    }
}
