/*
 * Shows a centered popup with a text box and cancel and submit buttons. Submitting checks the
 * text, sends it with the type, question ids and paper id given to the constructor, and reports
 * the outcome by toast. The popup closes on cancel or after a successful submission. After a
 * failure it stays open with the submit button enabled again.
 */
package com.belvibex.questionlibrary.ui.copyDoExercise;

import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.belvibex.questionlibrary.R;
import com.belvibex.questionlibrary.api.QuestionApi;
import com.belvibex.runtimelibrary.common.network.RetrofitUtils;
import com.belvibex.runtimelibrary.common.network.ServiceCreator;
import com.lxj.xpopup.core.CenterPopupView;

import java.util.HashMap;
import java.util.Map;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import md5.CommonEncryptionUtils;

/**
 * 题目纠错弹窗：填写错误描述后提交到 question/saveUserCorrectionNotLogin，
 * 连同纠错类型 type、题目 id 与试卷 id。
 */
public class ErrorAndSuggestionPop extends CenterPopupView {

    /**
     * Kept for the toasts, including those shown from the request callbacks.
     */
    private final Context mContext;
    private final int type;
    private final String questionIds;
    private final String paperId;
    private EditText etContent;

    public ErrorAndSuggestionPop(Context context, int type, String questionIds, String paperId) {
        super(context);
        this.mContext = context;
        this.type = type;
        this.questionIds = questionIds;
        this.paperId = paperId;
    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.layout_pop_error_and_suggestion;
    }

    @Override
    protected void onCreate() {
        super.onCreate();
        etContent = findViewById(R.id.et_pop_error_and_suggestion_content);
        findViewById(R.id.rtv_pop_error_and_suggestion_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        findViewById(R.id.rtv_pop_error_and_suggestion_post).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                postCorrection(view);
            }
        });
    }

    private void postCorrection(final View view) {
        String content = etContent.getText().toString().trim();
        // Whitespace-only input counts as empty because trim runs first, and in that case no
        // request is sent.
        if (content.isEmpty()) {
            Toast.makeText(mContext, "请填写纠错内容", Toast.LENGTH_SHORT).show();
            return;
        }
        // The submit button stays disabled while the request is in flight, so repeated taps don't
        // send duplicates; only onError turns it back on, since success closes the popup.
        view.setEnabled(false);
        Map<String, Object> data = new HashMap<>();
        data.put("type", type);
        // Null ids are sent as empty strings rather than left out of the map.
        data.put("questionId", questionIds == null ? "" : questionIds);
        data.put("paperId", paperId == null ? "" : paperId);
        data.put("content", content);
        ServiceCreator.INSTANCE.create(QuestionApi.class)
                .saveUserCorrectionNotLogin(CommonEncryptionUtils.getEncryptionMap(data))
                .compose(RetrofitUtils.Companion.transformer())
                .subscribe(new Observer<String>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(String s) {
                        // Success only needs a value to arrive; the returned string itself is not
                        // checked.
                        Toast.makeText(mContext, "提交成功，感谢您的反馈", Toast.LENGTH_SHORT).show();
                        dismiss();
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        // Turning the button back on lets the user retry with the text still in
                        // the box.
                        view.setEnabled(true);
                        Toast.makeText(mContext, "提交失败", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }
}
