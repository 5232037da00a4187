package com.belvibex.questionlibrary.ui.copyDoExercise;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belvibex.questionlibrary.R;
import com.belvibex.runtimelibrary.util.SharedUtil;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.zzhoujay.richtext.RichText;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows one true-or-false question as a list of lettered choices, takes a single pick and reports
 * it to the hosting ExaminationActivity through setAnswerResult. onActivityCreated runs in a set
 * order: views are bound, then fonts are sized, which first builds the adapter through getAdapter.
 * Next the question is read from the arguments into the adapter, and last a saved answer is
 * restored; initContinueInfo needs vBean and the filled adapter, so it must come last. The
 * reference answer is reduced to option A or B from the question's obAnswer text. In exam mode a
 * tap only marks the pick, while in practice mode it marks right and wrong at once and opens the
 * analysis on a wrong pick.
 */
public class JudgeFragment extends BaseExaminationFragment {
    TextView tvJudgeTitle;
    RecyclerView rvJudgeChoice;
    TextView tvExaminationAnalysisReference;
    TextView tvExaminationAnalysisMine;
    TextView tvExaminationAnalysisAnswer;
    LinearLayout llExaminationAnalysis;
    TextView tvJudgeCurrent;
    TextView tvJudgeCount;
    TextView tvJudgeType;
    TextView tvExaminationAnalysisReferenceText;
    TextView tvExaminationAnalysisMineText;
    LinearLayout llExaminationAnalysisAnswer;
    TextView tvExaminationAnalysisAnswerText;
    private View rootView;
    private AnswerChoiceAdapter answerChoiceAdapter;
    //Correct answer
    private String referenceAnswer;
    //Type of answer
    //0 no answered 1 correct 2 error
    private int answerResult = 0;
    /**
     * Becomes true on the first tap or when a saved answer is restored, and from then on every
     * further tap is ignored.
     */
    private boolean isAnswered = false;
    private TopicRsBean.VBean vBean;
    private ExaminationActivity examinationActivity;
    /**
     * Index of the tapped choice; setAnalysisVisible uses it to re-mark that item, and it stays 0
     * when the answer was only restored.
     */
    private int currentPosition;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_judge, container, false);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initView();
        RichText.initCacheDir(getActivity());
        initFontSize();
        initData();
        initContinueInfo();
    }

    private void initView(){
        tvJudgeTitle = rootView.findViewById(R.id.tv_judge_title);
        rvJudgeChoice = rootView.findViewById(R.id.rv_judge_choice);
        tvExaminationAnalysisReference = rootView.findViewById(R.id.tv_examination_analysis_reference);
        tvExaminationAnalysisMine = rootView.findViewById(R.id.tv_examination_analysis_mine);
        tvExaminationAnalysisAnswer = rootView.findViewById(R.id.tv_examination_analysis_answer);
        llExaminationAnalysis = rootView.findViewById(R.id.ll_examination_analysis);
        tvJudgeCurrent = rootView.findViewById(R.id.tv_judge_current);
        tvJudgeCount = rootView.findViewById(R.id.tv_judge_count);
        tvJudgeType = rootView.findViewById(R.id.tv_judge_type);
        tvExaminationAnalysisReferenceText = rootView.findViewById(R.id.tv_examination_analysis_reference_text);
        tvExaminationAnalysisMineText = rootView.findViewById(R.id.tv_examination_analysis_mine_text);
        llExaminationAnalysisAnswer = rootView.findViewById(R.id.ll_examination_analysis_answer);
        tvExaminationAnalysisAnswerText = rootView.findViewById(R.id.tv_examination_analysis_answer_text);
    }

    /**
     * Builds the adapter and sets up the RecyclerView on the first call only; later calls return
     * the same adapter, so initFontSize, initData and initContinueInfo all work on one instance.
     */
    private AnswerChoiceAdapter getAdapter(){
        if (answerChoiceAdapter == null){
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
            rvJudgeChoice.setLayoutManager(linearLayoutManager);
            rvJudgeChoice.setHasFixedSize(true);
            rvJudgeChoice.setNestedScrollingEnabled(false);
            answerChoiceAdapter = new AnswerChoiceAdapter(null);
            answerChoiceAdapter.bindToRecyclerView(rvJudgeChoice);
            answerChoiceAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                    // Taps do nothing once an answer is held, or while the activity is only
                    // showing analysis.
                    if (isAnswered || examinationActivity.isCheckAnalysis) {
                        return;
                    }
                    currentPosition = position;
                    // Exam mode hides correctness: the pick is marked with type 1 either way and
                    // only answerResult records the outcome. For example, with reference A, a tap
                    // on B shows B as type 1 and sets answerResult to 2.
                    if (examinationActivity.isExamination) {
                        ((AnswerChoiceLocalBean) answerChoiceAdapter.getData().get(position)).setAnswerType(1);
                        answerChoiceAdapter.notifyItemChanged(position);
                        answerResult = answerChoiceAdapter.getData().get(position).getOption().equals(referenceAnswer) ? 1 : 2;

                    } else {
                        if (answerChoiceAdapter.getData().get(position).getOption().equals(referenceAnswer)) {
                            ((AnswerChoiceLocalBean) answerChoiceAdapter.getData().get(position)).setAnswerType(1);
                            answerChoiceAdapter.notifyItemChanged(position);
                            answerResult = 1;
                        } else {
                            ((AnswerChoiceLocalBean) answerChoiceAdapter.getData().get(position)).setAnswerType(2);
                            answerChoiceAdapter.notifyItemChanged(position);
                            // Besides the wrong pick marked with type 2, this loop marks the
                            // reference option with type 1, so both are shown before the analysis
                            // opens.
                            for (int i = 0; i < answerChoiceAdapter.getData().size(); i++) {
                                if (answerChoiceAdapter.getData().get(i).getOption().equals(referenceAnswer)) {
                                    ((AnswerChoiceLocalBean) answerChoiceAdapter.getData().get(i)).setAnswerType(1);
                                    answerChoiceAdapter.notifyItemChanged(i);
                                }
                            }
                            answerResult= 2;
                            setAnalysisVisible();
                        }
                    }
                    isAnswered = true;
                    // The letter of the pick fills the learner's-answer field of the analysis and
                    // goes to the activity along with the result, 1 for right or 2 for wrong.
                    tvExaminationAnalysisMine.setText(answerChoiceAdapter.getData().get(position).getOption());
                    examinationActivity.setAnswerResult(answerResult, answerChoiceAdapter.getData().get(position).getOption());
                }
            });
        }
        return answerChoiceAdapter;
    }

    private void initContinueInfo() {
        // An empty saved answer means the question has not been answered yet, so taps stay open.
        if (TextUtils.isEmpty(vBean.getAnswer())){
            return;
        }
        isAnswered = true;
        int position = MyUtils.getOptionPosition(vBean.getAnswer());
        // A position past the end of the list leaves nothing marked but still blocks taps, since
        // isAnswered is already true.
        if (position >= getAdapter().getData().size()){
            return;
        }
        // A restored answer is marked with type 1 whatever its correctness, as in exam mode.
        answerChoiceAdapter.getItem(position).setAnswerType(1);
        answerChoiceAdapter.notifyItemChanged(position);
    }

    private void initData(){
        vBean = (TopicRsBean.VBean) getArguments().getSerializable("DATA");
        examinationActivity = (ExaminationActivity)getActivity();
        // CURRENT_PAGER is zero-based: with CURRENT_PAGER 0 and PAGER_SIZE 20 the header reads 1
        // and /20.
        tvJudgeCurrent.setText(String.valueOf(getArguments().getInt("CURRENT_PAGER") + 1));
        tvJudgeCount.setText("/" + getArguments().getInt("PAGER_SIZE"));
        RichText.fromHtml(vBean.getQuestionTitle()).into(tvJudgeTitle);
        // The analysis falls back to fixed text when analyzeWord is null or empty.
        RichText.fromHtml(vBean.getAnalyzeWord() != null && !vBean.getAnalyzeWord().isEmpty() ? vBean.getAnalyzeWord() : "暂无").into(tvExaminationAnalysisAnswer);
        // Only "对" or "正确" give A; anything else, including null, gives B. For example, obAnswer
        // "错误" gives B.
        if ("对".equals(vBean.getObAnswer()) || "正确".equals(vBean.getObAnswer())){
            referenceAnswer = "A";
        }else {
            referenceAnswer = "B";
        }
        tvExaminationAnalysisReference.setText(referenceAnswer);

        // Only options with non-empty text are added, in A to J order, so a position matches its
        // letter only while no earlier option is skipped. With A empty, B sits at position 0.
        // Answers are checked by comparing option letters, not positions.
        List<AnswerChoiceLocalBean> answerChoiceLocalBeans = new ArrayList<>();
        if (vBean.getA() != null && !vBean.getA().isEmpty()){
            answerChoiceLocalBeans.add(new AnswerChoiceLocalBean("A", vBean.getA(),0));
        }
        if (vBean.getB() != null && !vBean.getB().isEmpty()){
            answerChoiceLocalBeans.add(new AnswerChoiceLocalBean("B", vBean.getB(),0));
        }
        if (vBean.getC() != null && !vBean.getC().isEmpty()){
            answerChoiceLocalBeans.add(new AnswerChoiceLocalBean("C", vBean.getC(),0));
        }
        if (vBean.getD() != null && !vBean.getD().isEmpty()){
            answerChoiceLocalBeans.add(new AnswerChoiceLocalBean("D", vBean.getD(),0));
        }
        if (vBean.getE() != null && !vBean.getE().isEmpty()){
            answerChoiceLocalBeans.add(new AnswerChoiceLocalBean("E", vBean.getE(),0));
        }
        if (vBean.getF() != null && !vBean.getF().isEmpty()){
            answerChoiceLocalBeans.add(new AnswerChoiceLocalBean("F", vBean.getF(),0));
        }
        if (vBean.getG() != null && !vBean.getG().isEmpty()){
            answerChoiceLocalBeans.add(new AnswerChoiceLocalBean("G", vBean.getG(),0));
        }
        if (vBean.getH() != null && !vBean.getH().isEmpty()){
            answerChoiceLocalBeans.add(new AnswerChoiceLocalBean("H", vBean.getH(),0));
        }
        if (vBean.getI() != null && !vBean.getI().isEmpty()){
            answerChoiceLocalBeans.add(new AnswerChoiceLocalBean("I", vBean.getI(),0));
        }
        if (vBean.getJ() != null && !vBean.getJ().isEmpty()){
            answerChoiceLocalBeans.add(new AnswerChoiceLocalBean("J", vBean.getJ(),0));
        }
        getAdapter().setNewData(answerChoiceLocalBeans);
    }

    @Override
    public void setAnalysisVisible() {
        // The analysis panel is shown only outside exam mode, and then only when the activity is
        // reviewing analysis or this answer is wrong; in every other case it is hidden.
        if (examinationActivity.isCheckAnalysis||answerResult==2){
            if (examinationActivity.isExamination){
                llExaminationAnalysis.setVisibility(View.GONE);
            }else {
                llExaminationAnalysis.setVisibility(View.VISIBLE);
                // After hand-in (hasPost), a wrong pick is re-marked with type 2 at
                // currentPosition, so it no longer shows as type 1.
                if (examinationActivity.hasPost&&answerResult==2){
                    getAdapter().getItem(currentPosition).setAnswerType(2);
                    getAdapter().notifyItemChanged(currentPosition);
                }
            }
        }else {
            llExaminationAnalysis.setVisibility(View.GONE);
        }


    }

    @Override
    public void onDestroy() {
        // Releases the RichText work tied to the activity before the fragment goes away.
        RichText.clear(getActivity());
        super.onDestroy();
    }

    private void initFontSize(){
        // FONT_TYPE 0, 1 and 2 map to 15, 18 and 20 sp; any other value keeps 15.
        int fontType = SharedUtil.INSTANCE.read("FONT_TYPE", 0);
        int i = 15;
        switch (fontType){
            case 0:
                i = 15;
                break;
            case 1:
                i = 18;
                break;
            case 2:
                i = 20;
                break;
        }
        tvJudgeType.setTextSize(TypedValue.COMPLEX_UNIT_SP, i);
        tvJudgeCurrent.setTextSize(TypedValue.COMPLEX_UNIT_SP, i);
        tvJudgeCount.setTextSize(TypedValue.COMPLEX_UNIT_SP, i);
        tvJudgeTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, i);
        tvExaminationAnalysisReference.setTextSize(TypedValue.COMPLEX_UNIT_SP, i);
        tvExaminationAnalysisReferenceText.setTextSize(TypedValue.COMPLEX_UNIT_SP, i);
        tvExaminationAnalysisMine.setTextSize(TypedValue.COMPLEX_UNIT_SP, i);
        tvExaminationAnalysisMineText.setTextSize(TypedValue.COMPLEX_UNIT_SP, i);
        tvExaminationAnalysisAnswer.setTextSize(TypedValue.COMPLEX_UNIT_SP, i);
        tvExaminationAnalysisAnswerText.setTextSize(TypedValue.COMPLEX_UNIT_SP, i);
        // The choice rows are resized too. The adapter is still empty at this point on first
        // creation, since initData fills it afterwards.
        getAdapter().updateFontSize();
        getAdapter().notifyDataSetChanged();
    }
}
