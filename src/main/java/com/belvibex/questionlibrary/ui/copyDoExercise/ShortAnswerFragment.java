/*
 * Shows one short-answer question page inside ExaminationActivity. The layout is inflated in
 * onCreateView, and onActivityCreated then runs the fixed sequence: bind views, set the RichText
 * cache, apply the saved font size, and render the arguments. The arguments supply the question
 * bean, the zero-based page index and the page count; the question title and analysis are rendered
 * from HTML. When the host calls setAnalysisVisible, the fragment reports result code 3 back to
 * the activity. RichText is cleared again in onDestroy.
 */
package com.belvibex.questionlibrary.ui.copyDoExercise;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvibex.questionlibrary.R;
import com.belvibex.runtimelibrary.util.SharedUtil;
import com.zzhoujay.richtext.RichText;

public class ShortAnswerFragment extends BaseExaminationFragment {


    TextView tvShortAnswerTitle;
    LinearLayout llExaminationAnalysisAnswer;
    LinearLayout llExaminationAnalysis;
    private View rootView;
    /**
     * Question read from the "DATA" argument; it supplies the HTML title and the analysis text.
     */
    private TopicRsBean.VBean vBean;
    private ExaminationActivity examinationActivity;
    /**
     * Set to 3 when setAnalysisVisible runs, the same code that is passed on to the host activity.
     */
    private int answerResult;
    TextView tvShortAnswerCurrent;
    TextView tvShortAnswerCount;
    TextView tvShortAnswerType;
    TextView tvShortAnswerHint;
    TextView tvExaminationAnalysisReference;
    TextView tvExaminationAnalysisReferenceText;
    TextView tvExaminationAnalysisMine;
    TextView tvExaminationAnalysisMineText;
    TextView tvExaminationAnalysisAnswer;
    TextView tvExaminationAnalysisAnswerText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // rootView is kept because initView looks up every child from it later, in
        // onActivityCreated.
        rootView = inflater.inflate(R.layout.fragment_short_answer, container, false);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initView must run first, because initFontSize and initData both use the view fields it
        // assigns, which are null until then. The RichText cache is set before initData renders
        // any HTML.
        initView();
        RichText.initCacheDir(getActivity());
        initFontSize();
        initData();
    }

    private void initView() {
        tvShortAnswerTitle= rootView.findViewById(R.id.tv_short_answer_title);
        tvExaminationAnalysisReference = rootView.findViewById(R.id.tv_examination_analysis_reference);
        tvExaminationAnalysisMine = rootView.findViewById(R.id.tv_examination_analysis_mine);
        tvExaminationAnalysisAnswer = rootView.findViewById(R.id.tv_examination_analysis_answer);
        llExaminationAnalysisAnswer = rootView.findViewById(R.id.ll_examination_analysis_answer);
        llExaminationAnalysis = rootView.findViewById(R.id.ll_examination_analysis);
        tvShortAnswerCurrent = rootView.findViewById(R.id.tv_short_answer_current);
        tvShortAnswerCount = rootView.findViewById(R.id.tv_short_answer_count);
        tvShortAnswerType = rootView.findViewById(R.id.tv_short_answer_type);
        tvShortAnswerHint = rootView.findViewById(R.id.tv_short_answer_hint);
        tvExaminationAnalysisReferenceText = rootView.findViewById(R.id.tv_examination_analysis_reference_text);
        tvExaminationAnalysisMineText = rootView.findViewById(R.id.tv_examination_analysis_mine_text);
        tvExaminationAnalysisAnswerText = rootView.findViewById(R.id.tv_examination_analysis_answer_text);

        // The analysis block starts visible, while the answer row inside it starts hidden.
        llExaminationAnalysis.setVisibility(View.VISIBLE);
        llExaminationAnalysisAnswer.setVisibility(View.GONE);

    }

    private void initData() {
        Bundle bundle = getArguments();
        // The arguments must hold a VBean under "DATA" and the host must be ExaminationActivity. A
        // missing bundle throws NullPointerException, and any other host throws
        // ClassCastException.
        vBean = (TopicRsBean.VBean) bundle.getSerializable("DATA");
        examinationActivity = (ExaminationActivity) getActivity();
        int position = bundle.getInt("CURRENT_PAGER");
        int pagerSize = bundle.getInt("PAGER_SIZE");

        // CURRENT_PAGER is zero-based, so position 0 with PAGER_SIZE 10 shows "1" and "/10".
        tvShortAnswerCurrent.setText(String.valueOf(position + 1));
        tvShortAnswerCount.setText("/" + pagerSize);

        RichText.fromHtml(vBean.getQuestionTitle()).into(tvShortAnswerTitle);

        //设置答案解析
        String analysis = vBean.getAnalyzeWord();
        // A null or empty analysis is replaced with placeholder text before RichText renders it.
        RichText.fromHtml(analysis != null && !analysis.isEmpty() ? analysis : "暂无").into(tvExaminationAnalysisAnswer);
    }

    @Override
    public void setAnalysisVisible() {
        // The answer is not checked here; result code 3 is stored and reported to the activity
        // with true as the second argument.
        answerResult = 3;
        examinationActivity.setAnswerResult(3, true);
    }

    @Override
    public void onDestroy() {
        // RichText resources tied to the activity are cleared before the fragment completes its
        // own destruction.
        RichText.clear(getActivity());
        super.onDestroy();
    }

    private void initFontSize() {
        //获取修改字体的状态
        int textSize = SharedUtil.INSTANCE.read("FONT_TYPE",0);
        switch (textSize) {
            case 1:
                textSize = 18;
                break;
            case 2:
                textSize = 20;
                break;
            default:
                textSize = 15;
                break;
        }

        // Every text view gets the same size in sp units, so the size also scales with the user's
        // system font setting.
        tvShortAnswerType.setTextSize(TypedValue.COMPLEX_UNIT_SP,textSize);
        tvShortAnswerCurrent.setTextSize(TypedValue.COMPLEX_UNIT_SP,textSize);
        tvShortAnswerCount.setTextSize(TypedValue.COMPLEX_UNIT_SP,textSize);
        tvShortAnswerTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP,textSize);
        tvShortAnswerHint.setTextSize(TypedValue.COMPLEX_UNIT_SP,textSize);

        tvExaminationAnalysisReference.setTextSize(TypedValue.COMPLEX_UNIT_SP,textSize);
        tvExaminationAnalysisReferenceText.setTextSize(TypedValue.COMPLEX_UNIT_SP,textSize);
        tvExaminationAnalysisMine.setTextSize(TypedValue.COMPLEX_UNIT_SP,textSize);
        tvExaminationAnalysisMineText.setTextSize(TypedValue.COMPLEX_UNIT_SP,textSize);
        tvExaminationAnalysisAnswer.setTextSize(TypedValue.COMPLEX_UNIT_SP,textSize);
        tvExaminationAnalysisAnswerText.setTextSize(TypedValue.COMPLEX_UNIT_SP,textSize);
    }
}
