/*
 * RecyclerView adapter that draws one answer choice per row: an option label in an RTextView and
 * HTML content rendered by RichText. The label's colors follow the bean's answerType, and the
 * content's text size comes from a stored font preference read at construction and on each
 * updateFontSize call. Because size is read only while binding, rows must be rebound, for example
 * with notifyDataSetChanged, after updateFontSize before the new size appears.
 */
package com.belvibex.questionlibrary.ui.copyDoExercise;

import android.content.res.Resources;
import android.graphics.Color;
import android.util.TypedValue;
import android.widget.TextView;

import com.belvibex.questionlibrary.R;
import com.belvibex.runtimelibrary.util.SharedUtil;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.ruffian.library.RTextView;
import com.zzhoujay.richtext.RichText;

import java.util.List;

public class AnswerChoiceAdapter extends BaseQuickAdapter<AnswerChoiceLocalBean, BaseViewHolder> {
    /**
     * Content text size in sp; 15 until the preference selects another value.
     */
    private int size = 15;

    public AnswerChoiceAdapter(List<AnswerChoiceLocalBean> data) {
        super(R.layout.item_rv_answer_choice, data);
        updateFontSize();

    }

    @Override
    protected void convert(BaseViewHolder helper, AnswerChoiceLocalBean bean) {
        // Any exception while binding is printed and swallowed, leaving the row styled only as far
        // as binding got.
        try {
            RTextView rTextView = helper.getView(R.id.rtv_item_answer_choice_option);
            TextView textView = helper.getView(R.id.tv_item_answer_choice_content);
            rTextView.setText(bean.getOption());
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
            RichText.fromHtml(bean.getContent()).clickable(false).into(textView);
            // 0 gives a white label with a thin grey border, 1 the answerTrue color, 2 red, both
            // borderless; any other value keeps whatever styling the recycled view already had.
            switch (bean.getAnswerType()) {
                case 0:
                    rTextView.setBackgroundColorNormal(mContext.getResources().getColor(R.color.white));
                    rTextView.setTextColor(mContext.getResources().getColor(R.color.mainTabUnSelectedColor));
                    rTextView.setBorderColorNormal(mContext.getResources().getColor(R.color.mainTabUnSelectedColor));
                    rTextView.setBorderWidthNormal(dp2px(0.5f));
                    break;
                case 1:
                    rTextView.setBackgroundColorNormal(mContext.getResources().getColor(R.color.answerTrue));
                    rTextView.setTextColor(mContext.getResources().getColor(R.color.white));
                    rTextView.setBorderColorNormal(mContext.getResources().getColor(R.color.white));
                    rTextView.setBorderWidthNormal(0);
                    break;
                case 2:
                    rTextView.setBackgroundColorNormal(Color.RED);
                    rTextView.setTextColor(mContext.getResources().getColor(R.color.white));
                    rTextView.setBorderColorNormal(mContext.getResources().getColor(R.color.white));
                    rTextView.setBorderWidthNormal(0);
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Maps stored FONT_TYPE 0, 1, 2 to 15, 18, 20 sp; any other value leaves size unchanged.
     */
    public void updateFontSize() {
        int fontType = SharedUtil.INSTANCE.read("FONT_TYPE", 0);
        switch (fontType) {
            case 0:
                size = 15;
                break;
            case 1:
                size = 18;
                break;
            case 2:
                size = 20;
                break;
        }
    }

    /**
     * Rounds to the nearest pixel using the system density, e.g. 0.5 dp at density 3.0 gives
     * (int)(1.5 + 0.5) = 2 px.
     */
    public int dp2px(float dpValue) {
        final float scale = Resources.getSystem().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }
}
