/*
 * Renders one single-choice question: its title, page counter, the options A to J that have text,
 * and an analysis panel. On a tap, the option is marked and scored against the trimmed correct
 * answer, and the choice is reported through ExaminationActivity.setAnswerResult. isAnswered and
 * answerResult hold the state that the click handler, initContinueInfo and setAnalysisVisible
 * share. onActivityCreated fixes the order: initView, font sizes (which also create the adapter),
 * initData to load the options, and then initContinueInfo to restore a saved answer over them.
 */
package com.belvibex.questionlibrary.ui.copyDoExercise;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belvibex.questionlibrary.R;
import com.belvibex.runtimelibrary.util.SharedUtil;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.zzhoujay.richtext.RichText;

import java.util.ArrayList;
import java.util.List;

public class SingleChoiceFragment extends BaseExaminationFragment {

    //首先展示题目
    TextView tvSingleChoiceType;
    TextView tvSingleChoiceCurrent;
    TextView tvSingleChoiceCount;
    TextView tvSingleChoiceTitle;
    RecyclerView rvSingleChoice;
    LinearLayout llExaminationAnalysis;
    TextView tvExaminationAnalysisReference;
    TextView tvExaminationAnalysisMine;
    TextView tvExaminationAnalysisAnswer;
    TextView tvExaminationAnalysisReferenceText;
    TextView tvExaminationAnalysisMineText;
    TextView tvExaminationAnalysisAnswerText;
    private View rootView;
    private AnswerChoiceAdapter answerChoiceAdapter;
    private TopicRsBean.VBean vBean;
    private ExaminationActivity examinationActivity;
    /**
     * Once true, further taps on options are ignored; it is set by a tap or by a restored answer.
     */
    private boolean isAnswered = false;//是否回答
    /**
     * 1 means the tapped option matched the correct answer and 2 means it did not;
     * setAnalysisVisible reads this.
     */
    private int answerResult = 0;//0表示未回答
    /**
     * Adapter position of the last tapped option; setAnalysisVisible re-marks that row.
     */
    private int currentPosition;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_single_choice, container, false);
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initView();
        RichText.initCacheDir(getActivity());
        initFontSize();
        // initData must come after initView, since it writes into the views, and before
        // initContinueInfo, since restoring needs the option list already in the adapter.
        initData();
        initContinueInfo();//如果已有答案，需要恢复答案信息
    }

    private void initView() {
        llExaminationAnalysis = rootView.findViewById(R.id.ll_examination_analysis);
        tvSingleChoiceTitle = rootView.findViewById(R.id.tv_single_choice_title);
        rvSingleChoice = rootView.findViewById(R.id.rv_single_choice);
        tvExaminationAnalysisReference = rootView.findViewById(R.id.tv_examination_analysis_reference);
        tvExaminationAnalysisMine = rootView.findViewById(R.id.tv_examination_analysis_mine);
        tvExaminationAnalysisAnswer = rootView.findViewById(R.id.tv_examination_analysis_answer);
        tvSingleChoiceCurrent = rootView.findViewById(R.id.tv_single_choice_current);
        tvSingleChoiceCount = rootView.findViewById(R.id.tv_single_choice_count);
        tvExaminationAnalysisReferenceText = rootView.findViewById(R.id.tv_examination_analysis_reference_text);
        tvExaminationAnalysisMineText = rootView.findViewById(R.id.tv_examination_analysis_mine_text);
        tvExaminationAnalysisAnswerText = rootView.findViewById(R.id.tv_examination_analysis_answer_text);
        tvSingleChoiceType = rootView.findViewById(R.id.tv_single_choice_type);
    }

    /**
     * Built lazily on the first call, which happens inside initFontSize, so rvSingleChoice must
     * already be looked up. The adapter starts with no data until initData supplies the list.
     */
    private AnswerChoiceAdapter getAdapter() {
        if (answerChoiceAdapter == null) {
            LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(),
                    LinearLayoutManager.VERTICAL, false);
            rvSingleChoice.setLayoutManager(layoutManager);
            rvSingleChoice.setHasFixedSize(true);
            rvSingleChoice.setNestedScrollingEnabled(false);
            answerChoiceAdapter = new AnswerChoiceAdapter(null);
            answerChoiceAdapter.bindToRecyclerView(rvSingleChoice);
            answerChoiceAdapter.isFirstOnly(true);// 首次加载item显示动画
            answerChoiceAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                    // Taps do nothing after one answer is recorded or while
                    // ExaminationActivity.isCheckAnalysis is set.
                    if (isAnswered || examinationActivity.isCheckAnalysis) {
                        //防止重复点击
                        return;
                    }

                    currentPosition = position;
                    // In exam mode, the chosen row gets type 1, the same type a correct option
                    // gets in practice mode, so the screen does not reveal whether the choice was
                    // right. The result is still scored silently.
                    if (examinationActivity.isExamination) {
                        //考试==》不显示正确与否
                        answerChoiceAdapter.getItem(position).setAnswerType(1);
                        // Options are compared by their letter label, such as "B", against
                        // obAnswer after trimming. An answer of "B " therefore still matches
                        // option B.
                        answerResult = answerChoiceAdapter.getItem(position).getOption().equals(vBean.getObAnswer().trim()) ? 1 : 2;
                        answerChoiceAdapter.notifyItemChanged(position);
                    } else {
                        //其他==》显示正确或错误
                        //选择正确
                        if (answerChoiceAdapter.getItem(position).getOption().equals(vBean.getObAnswer().trim())) {
                            //1.更改当前item状态为正确
                            answerChoiceAdapter.getItem(position).setAnswerType(1);
                            answerChoiceAdapter.notifyItemChanged(position);
                            answerResult = 1;
                        } else {
                            //2.选择错误
                            //1.更改当前item状态为错误
                            answerChoiceAdapter.getItem(position).setAnswerType(2);
                            answerChoiceAdapter.notifyItemChanged(position);
                            //2.再找到之前正确的item，并更改它的状态
                            for (int i = 0; i < answerChoiceAdapter.getData().size(); i++) {
                                if (answerChoiceAdapter.getItem(i).getOption().equals(vBean.getObAnswer().trim())) {
                                    answerChoiceAdapter.getItem(i).setAnswerType(1);
                                    answerChoiceAdapter.notifyItemChanged(i);
                                }
                            }
                            answerResult = 2;
                            // After a wrong choice in practice mode, the analysis panel opens
                            // immediately, because answerResult is already 2.
                            setAnalysisVisible();
                        }
                    }
                    isAnswered = true;
                    // In both modes, the user's chosen letter turns red when it is wrong. The
                    // letter itself is written on the next line either way.
                    if (!answerChoiceAdapter.getItem(position).getOption().equals(vBean.getObAnswer().trim())) {
                        tvExaminationAnalysisMine.setTextColor(Color.RED);
                    }
                    tvExaminationAnalysisMine.setText(answerChoiceAdapter.getItem(position).getOption());
                    //回传答案——Fragment里面调用Activity并传入数据
                    examinationActivity.setAnswerResult(answerResult, answerChoiceAdapter.getItem(position).getOption());
                }
            });
        }
        return answerChoiceAdapter;
    }

    private void initContinueInfo() {
        // A null or empty saved answer means there is nothing to restore, so the question stays
        // open for taps.
        if (TextUtils.isEmpty(vBean.getAnswer())) {
            return;
        }
        isAnswered = true;
        // A saved answer marks its option as type 1 without scoring it and sets isAnswered, so the
        // restored question takes no new taps.
        // Marks the option whose letter matches; a letter with no shown option marks nothing.
        for (int position = 0; position < getAdapter().getData().size(); position++) {
            if (vBean.getAnswer().equals(answerChoiceAdapter.getItem(position).getOption())) {
                answerChoiceAdapter.getItem(position).setAnswerType(1);
                answerChoiceAdapter.notifyItemChanged(position);
            }
        }
    }

    private void initData() {
        //传入的题目数据
        vBean = (TopicRsBean.VBean) getArguments().getSerializable("DATA");
        examinationActivity = (ExaminationActivity) getActivity();
        // CURRENT_PAGER is zero-based. For example, 0 with PAGER_SIZE 20 shows "1" and "/20".
        tvSingleChoiceCurrent.setText(String.valueOf(getArguments().getInt("CURRENT_PAGER") + 1));
        tvSingleChoiceCount.setText("/" + getArguments().getInt("PAGER_SIZE"));
        RichText.fromHtml(vBean.getQuestionTitle())
                .bind(getActivity())
                .showBorder(false)
                .size(Integer.MAX_VALUE, Integer.MIN_VALUE)
                .resetSize(true)
                .into(tvSingleChoiceTitle);

        // A null or empty analysis text falls back to the placeholder "暂无".
        RichText.fromHtml(vBean.getAnalyzeWord() != null && !vBean.getAnalyzeWord().isEmpty() ? vBean.getAnalyzeWord() : "暂无")
                .into(tvExaminationAnalysisAnswer);
        // Concatenating with "" turns a null obAnswer into the text "null" instead of throwing.
        tvExaminationAnalysisReference.setText(vBean.getObAnswer() + "");//正确答案
        //有内容才显示选项==》可能有多个选项
        List<AnswerChoiceLocalBean> list = new ArrayList<>();
        // Only letters with text are added, in order A to J, so positions are not letter indexes.
        // With only A and C present, C sits at position 1. Every option starts with answerType 0.
        if (vBean.getA() != null && !vBean.getA().isEmpty()) {
            list.add(new AnswerChoiceLocalBean("A", vBean.getA(), 0));
        }
        if (vBean.getB() != null && !vBean.getB().isEmpty()) {
            list.add(new AnswerChoiceLocalBean("B", vBean.getB(), 0));
        }
        if (vBean.getC() != null && !vBean.getC().isEmpty()) {
            list.add(new AnswerChoiceLocalBean("C", vBean.getC(), 0));
        }
        if (vBean.getD() != null && !vBean.getD().isEmpty()) {
            list.add(new AnswerChoiceLocalBean("D", vBean.getD(), 0));
        }
        if (vBean.getE() != null && !vBean.getE().isEmpty()) {
            list.add(new AnswerChoiceLocalBean("E", vBean.getE(), 0));
        }
        if (vBean.getF() != null && !vBean.getF().isEmpty()) {
            list.add(new AnswerChoiceLocalBean("F", vBean.getF(), 0));
        }
        if (vBean.getG() != null && !vBean.getG().isEmpty()) {
            list.add(new AnswerChoiceLocalBean("G", vBean.getG(), 0));
        }
        if (vBean.getH() != null && !vBean.getH().isEmpty()) {
            list.add(new AnswerChoiceLocalBean("H", vBean.getH(), 0));
        }
        if (vBean.getI() != null && !vBean.getI().isEmpty()) {
            list.add(new AnswerChoiceLocalBean("I", vBean.getI(), 0));
        }
        if (vBean.getJ() != null && !vBean.getJ().isEmpty()) {
            list.add(new AnswerChoiceLocalBean("J", vBean.getJ(), 0));
        }
        // Replaces whatever list the adapter held, so a second call shows only the new options.
        getAdapter().setNewData(list);
    }

    @Override
    public void setAnalysisVisible() {
        //该题答对了，没必要显示解析
        try {
            // The panel stays hidden in exam mode even when isCheckAnalysis is set or the answer
            // was wrong. Outside exam mode it opens on isCheckAnalysis or a wrong answer;
            // otherwise it is hidden.
            if (examinationActivity.isCheckAnalysis || answerResult == 2) {
                if (examinationActivity.isExamination) {
                    llExaminationAnalysis.setVisibility(View.GONE);
                } else {
                    llExaminationAnalysis.setVisibility(View.VISIBLE);
                    // When hasPost is set and the answer was wrong, the marks on the tapped row
                    // and the correct row are applied again, as the click handler does.
                    if (examinationActivity.hasPost && answerResult == 2) {//选错了，改为选中后的颜色显示
                        if (answerChoiceAdapter.getItem(currentPosition).getOption().equals(vBean.getObAnswer().trim())) {
                            //1.更改当前item状态为正确
                            answerChoiceAdapter.getItem(currentPosition).setAnswerType(1);
                            answerChoiceAdapter.notifyItemChanged(currentPosition);
                        } else {
                            //2.选择错误
                            //1.更改当前item状态为错误
                            answerChoiceAdapter.getItem(currentPosition).setAnswerType(2);
                            answerChoiceAdapter.notifyItemChanged(currentPosition);
                            //2.再找到之前正确的item，并更改它的状态
                            for (int i = 0; i < answerChoiceAdapter.getData().size(); i++) {
                                if (answerChoiceAdapter.getItem(i).getOption().equals(vBean.getObAnswer().trim())) {
                                    answerChoiceAdapter.getItem(i).setAnswerType(1);
                                    answerChoiceAdapter.notifyItemChanged(i);
                                }
                            }
                        }
                    }
                }
            } else {
                llExaminationAnalysis.setVisibility(View.GONE);
            }
        }catch(Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        RichText.clear(getActivity());
        super.onDestroy();
    }

    private void initFontSize() {
        // FONT_TYPE 0, 1 and 2 give 15, 18 and 20 sp; any other value keeps 15.
        int read = SharedUtil.INSTANCE.read("FONT_TYPE", 0);
        int fontSize = 15;
        switch (read) {
            case 0:
                fontSize = 15;
                break;
            case 1:
                fontSize = 18;
                break;
            case 2:
                fontSize = 20;
                break;
        }
        tvSingleChoiceType.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize);
        tvSingleChoiceCurrent.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize);
        tvSingleChoiceCount.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize);
        tvSingleChoiceTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize);
        tvExaminationAnalysisReference.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize);
        tvExaminationAnalysisReferenceText.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize);
        tvExaminationAnalysisMine.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize);
        tvExaminationAnalysisMineText.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize);
        tvExaminationAnalysisAnswer.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize);
        tvExaminationAnalysisAnswerText.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize);
        // The adapter also resizes its rows, and the full refresh redraws rows that are already
        // bound.
        getAdapter().updateFontSize();
        getAdapter().notifyDataSetChanged();
    }

}
