/*
 * Shows one multiple-choice question with its lettered options, lets the user toggle options and
 * submit them, then grades the submission against the reference answer and can reveal the analysis
 * panel. onActivityCreated fixes the order: views are bound, font sizes are applied (which also
 * creates the adapter), the question and options are loaded from the arguments, and any saved
 * answer is restored as read-only. Taps update both the adapter items and choiceMap. Submission
 * turns choiceMap into a sorted comma-separated answer, stores it in myAnswer and answerResult,
 * and reports it to the host ExaminationActivity, whose isCheckAnalysis and isExamination flags
 * gate taps, submission and the panel.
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
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belvibex.questionlibrary.R;
import com.belvibex.runtimelibrary.util.SharedUtil;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.ruffian.library.RTextView;
import com.zzhoujay.richtext.RichText;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 多项选择
 */
public class MultipleChoiceFragment extends BaseExaminationFragment {
    private View rootView;

    TextView tvMultipleChoiceType;
    TextView tvMultipleChoiceCurrent;
    TextView tvMultipleChoiceCount;
    TextView tvMultipleChoiceTitle;
    RecyclerView rvMultipleChoice;
    TextView tvExaminationAnalysisReference;
    TextView tvExaminationAnalysisMine;
    TextView tvExaminationAnalysisAnswer;
    LinearLayout llExaminationAnalysis;
    TextView tvExaminationAnalysisReferenceText;
    TextView tvExaminationAnalysisMineText;
    TextView tvExaminationAnalysisAnswerText;
    RTextView rtv_multiple_choice_post;

    private TopicRsBean.VBean vBean;
    private AnswerChoiceAdapter answerChoiceAdapter;
    /**
     * Once true, option taps and resubmission are rejected; it is set by a valid submission or by
     * restoring a saved answer.
     */
    private boolean isAnswered = false;//是否回答
    /**
     * Selected option letters mapped to adapter positions; a key exists exactly while a tap has
     * left that option at answerType 1. Insertion order follows tap order, which is why submission
     * sorts the keys.
     */
    private Map<String, Integer> choiceMap = new LinkedHashMap<>();
    /**
     * Assigned in initData; item taps and submission dereference it, so both depend on initData
     * having run.
     */
    private ExaminationActivity examinationActivity;
    private int answerResult = 0;  //  0  未提交结果,1  答案正确,2  答案错误
    /**
     * Last submitted answer such as "A,C"; empty until a valid submission, and setAnalysisVisible
     * reads it to colour options.
     */
    private String myAnswer = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_multiple_choice, container, false);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Order matters: initFontSize calls getAdapter, which needs rvMultipleChoice from
        // initView, and initContinueInfo reads vBean, which initData loads.
        initView();
        RichText.initCacheDir(getActivity());
        initFontSize();
        initData();
        initContinueInfo();
    }

    private void initView() {
        tvMultipleChoiceTitle = rootView.findViewById(R.id.tv_multiple_choice_title);
        rvMultipleChoice = rootView.findViewById(R.id.rv_multiple_choice);
        tvExaminationAnalysisReference = rootView.findViewById(R.id.tv_examination_analysis_reference);
        tvExaminationAnalysisMine = rootView.findViewById(R.id.tv_examination_analysis_mine);
        tvExaminationAnalysisAnswer = rootView.findViewById(R.id.tv_examination_analysis_answer);
        llExaminationAnalysis = rootView.findViewById(R.id.ll_examination_analysis);
        tvMultipleChoiceCurrent = rootView.findViewById(R.id.tv_multiple_choice_current);
        tvMultipleChoiceCount = rootView.findViewById(R.id.tv_multiple_choice_count);
        tvMultipleChoiceType = rootView.findViewById(R.id.tv_multiple_choice_type);
        tvExaminationAnalysisReferenceText = rootView.findViewById(R.id.tv_examination_analysis_reference_text);
        tvExaminationAnalysisMineText = rootView.findViewById(R.id.tv_examination_analysis_mine_text);
        tvExaminationAnalysisAnswerText = rootView.findViewById(R.id.tv_examination_analysis_answer_text);
        rtv_multiple_choice_post = rootView.findViewById(R.id.rtv_multiple_choice_post);
        rtv_multiple_choice_post.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MultipleChoiceFragment.this.onViewClicked();
            }
        });
    }

    /**
     * Creates the adapter and configures the RecyclerView on the first call only, later calls
     * return the same instance. The first call comes from initFontSize with no data, and initData
     * fills it afterwards.
     */
    private AnswerChoiceAdapter getAdapter() {
        if (answerChoiceAdapter == null) {
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false);
            rvMultipleChoice.setLayoutManager(linearLayoutManager);
            rvMultipleChoice.setHasFixedSize(true);
            rvMultipleChoice.setNestedScrollingEnabled(false);
            answerChoiceAdapter = new AnswerChoiceAdapter(null);
            answerChoiceAdapter.bindToRecyclerView(rvMultipleChoice);
            answerChoiceAdapter.isFirstOnly(true);
            answerChoiceAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                    // Taps are ignored after an answer is submitted or restored, and while the
                    // activity is in analysis review.
                    if (isAnswered || examinationActivity.isCheckAnalysis) {
                        return;
                    }
                    // 0 未选中,1 选中
                    if (answerChoiceAdapter.getData().get(position).getAnswerType() == 0) {
                        // Toggles between 0 and 1 and keeps choiceMap in step, so tapping B twice
                        // leaves B unselected and absent from the map.
                        choiceMap.put(answerChoiceAdapter.getData().get(position).getOption(), position);
                        answerChoiceAdapter.getData().get(position).setAnswerType(1);
                    } else {
                        choiceMap.remove(answerChoiceAdapter.getData().get(position).getOption());
                        answerChoiceAdapter.getData().get(position).setAnswerType(0);
                    }
                    answerChoiceAdapter.notifyItemChanged(position);
                }
            });
        }
        return answerChoiceAdapter;
    }

    /**
     * 填充继续答题的信息
     */
    private void initContinueInfo() {
        // A null or empty saved answer means the question was never answered, so it stays
        // editable.
        if (TextUtils.isEmpty(vBean.getAnswer())) {
            return;
        }
        // The saved answer is only displayed; it is not copied into choiceMap or myAnswer.
        isAnswered = true;
        // The saved form is comma-separated letters, so "A,C" splits into "A" and "C".
        String getAnswerList[] = vBean.getAnswer().split(",");
        for (String s : getAnswerList) {
            // Marks the option whose letter matches; letters with no shown option are skipped.
            for (int position = 0; position < getAdapter().getData().size(); position++) {
                if (s.equals(answerChoiceAdapter.getItem(position).getOption())) {
                    answerChoiceAdapter.getItem(position).setAnswerType(1);
                    answerChoiceAdapter.notifyItemChanged(position);
                }
            }
        }
    }

    /**
     * 填充题目与选项数据
     */
    private void initData() {
        // Arguments must carry DATA, a zero-based CURRENT_PAGER and PAGER_SIZE; CURRENT_PAGER 2
        // with PAGER_SIZE 10 shows "3" and "/10".
        vBean = (TopicRsBean.VBean) getArguments().getSerializable("DATA");
        examinationActivity = ((ExaminationActivity) getActivity());
        tvMultipleChoiceCurrent.setText(String.valueOf(getArguments().getInt("CURRENT_PAGER") + 1));
        tvMultipleChoiceCount.setText("/" + getArguments().getInt("PAGER_SIZE"));
        RichText.fromHtml(vBean.getQuestionTitle()).into(tvMultipleChoiceTitle);
        // Without analysis text a fixed placeholder is rendered instead.
        RichText.fromHtml((vBean.getAnalyzeWord() == null || vBean.getAnalyzeWord().isEmpty()) ? "暂无" : vBean.getAnalyzeWord()).into(tvExaminationAnalysisAnswer);
        tvExaminationAnalysisReference.setText("" + vBean.getObAnswer());
        List<AnswerChoiceLocalBean> answerChoiceLocalBeans = new ArrayList<>();
        // Options with null or empty text are skipped, so positions are packed: if only A, B and D
        // have text they sit at positions 0, 1 and 2, which is why options are matched by letter
        // rather than by position. Each starts unselected.
        if (vBean.getA() != null && !vBean.getA().isEmpty())
            answerChoiceLocalBeans.add(new AnswerChoiceLocalBean("A", vBean.getA(), 0));
        if (vBean.getB() != null && !vBean.getB().isEmpty())
            answerChoiceLocalBeans.add(new AnswerChoiceLocalBean("B", vBean.getB(), 0));
        if (vBean.getC() != null && !vBean.getC().isEmpty())
            answerChoiceLocalBeans.add(new AnswerChoiceLocalBean("C", vBean.getC(), 0));
        if (vBean.getD() != null && !vBean.getD().isEmpty())
            answerChoiceLocalBeans.add(new AnswerChoiceLocalBean("D", vBean.getD(), 0));

        if (vBean.getE() != null && !vBean.getE().isEmpty())
            answerChoiceLocalBeans.add(new AnswerChoiceLocalBean("E", vBean.getE(), 0));
        if (vBean.getF() != null && !vBean.getF().isEmpty())
            answerChoiceLocalBeans.add(new AnswerChoiceLocalBean("F", vBean.getF(), 0));
        if (vBean.getG() != null && !vBean.getG().isEmpty())
            answerChoiceLocalBeans.add(new AnswerChoiceLocalBean("G", vBean.getG(), 0));
        if (vBean.getH() != null && !vBean.getH().isEmpty())
            answerChoiceLocalBeans.add(new AnswerChoiceLocalBean("H", vBean.getH(), 0));
        if (vBean.getI() != null && !vBean.getI().isEmpty())
            answerChoiceLocalBeans.add(new AnswerChoiceLocalBean("I", vBean.getI(), 0));
        if (vBean.getJ() != null && !vBean.getJ().isEmpty())
            answerChoiceLocalBeans.add(new AnswerChoiceLocalBean("J", vBean.getJ(), 0));
        // Replaces the empty list the adapter was created with.
        getAdapter().setNewData(answerChoiceLocalBeans);
    }

    @Override
    public void setAnalysisVisible() {
        // By Java precedence this is (not reviewing and not wrong) or exam mode: the panel is
        // always hidden during an exam, and otherwise shown while reviewing or after a wrong
        // answer. A correct submission outside review gives answerResult 1 and keeps it hidden.
        if (!examinationActivity.isCheckAnalysis && answerResult != 2 || examinationActivity.isExamination) {
            llExaminationAnalysis.setVisibility(View.GONE);
        } else {
            llExaminationAnalysis.setVisibility(View.VISIBLE);
            if (answerResult == 2) {
                // 1 选对,2 选错,0 未选
                for (int i = 0; i < getAdapter().getData().size(); i++) {
                    String option = getAdapter().getItem(i).getOption();
                    if (myAnswer.contains(option) && vBean.getObAnswer().contains(option)) {
                        getAdapter().getItem(i).setAnswerType(1);
                    } else if (myAnswer.contains(option) && !vBean.getObAnswer().contains(option)) {
                        getAdapter().getItem(i).setAnswerType(2);
                    } else {
                        getAdapter().getItem(i).setAnswerType(0);
                    }
                    getAdapter().notifyItemChanged(i);
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        RichText.clear(getActivity());
        super.onDestroy();
    }

    /**
     * Returns the entries ordered by String.compareTo on the keys without changing the map, so
     * taps on C then A yield A before C.
     */
    public List<Map.Entry<String, Integer>> sortMap(Map<String, Integer> maps) {
        List<Map.Entry<String, Integer>> list = new ArrayList(maps.entrySet());
        Collections.sort(list, (o1, o2) -> (o1.getKey().compareTo(o2.getKey())));
        return list;
    }

    public void onViewClicked() {
        // In review mode submission does nothing and shows no message.
        if (examinationActivity.isCheckAnalysis) {
            return;
        }
        if (isAnswered) {
            Toast.makeText(getActivity(), "请勿重复提交答案", Toast.LENGTH_SHORT).show();
            return;
        }
        // Reset first so letters from an earlier rejected attempt do not carry over.
        myAnswer = "";
        for (Map.Entry<String, Integer> map : sortMap(choiceMap)) {
            // Every letter is followed by a comma, giving for example "A,C,".
            myAnswer += map.getKey() + ",";
        }
        // Empty means nothing was chosen, and a length below 3 means exactly one letter such as
        // "A,", which is refused because at least two choices are required.
        if (myAnswer.isEmpty()) {
            Toast.makeText(getActivity(), "请选择答案提交", Toast.LENGTH_SHORT).show();
            return;
        } else if (myAnswer.length() < 3) {
            Toast.makeText(getActivity(), "多选题有多个答案", Toast.LENGTH_SHORT).show();
            return;
        } else {
            // Drops the trailing comma, turning "A,C," into "A,C".
            myAnswer = myAnswer.substring(0, myAnswer.length() - 1);
        }
        tvExaminationAnalysisMine.setText(myAnswer);
        // Grading is an exact string comparison, so the reference must use the same sorted,
        // comma-separated form without spaces; "A, C" would not match "A,C".
        if (!vBean.getObAnswer().equals(myAnswer)) {
            tvExaminationAnalysisMine.setTextColor(Color.RED);
        }
        answerResult = vBean.getObAnswer().equals(myAnswer) ? 1 : 2;
        // During an exam the analysis stays hidden after submission.
        if (!examinationActivity.isExamination) {
            setAnalysisVisible();
        }
        // Set only after validation passes, so refused attempts can be retried.
        isAnswered = true;
        examinationActivity.setAnswerResult(answerResult, myAnswer);
    }

    /**
     * 初始化字体
     */
    private void initFontSize() {
        // Stored FONT_TYPE 1 gives 18sp, 2 gives 20sp, and any other value, including the default
        // 0, gives 15sp.
        int fontSize = SharedUtil.INSTANCE.read("FONT_TYPE", 0);
        if (fontSize == 1) {
            fontSize = 18;
        } else if (fontSize == 2) {
            fontSize = 20;
        } else {
            fontSize = 15;
        }

        tvMultipleChoiceType.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize);
        tvMultipleChoiceCurrent.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize);
        tvMultipleChoiceCount.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize);
        tvMultipleChoiceTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize);
        tvExaminationAnalysisReference.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize);
        tvExaminationAnalysisReferenceText.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize);
        tvExaminationAnalysisMine.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize);
        tvExaminationAnalysisMineText.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize);
        tvExaminationAnalysisAnswer.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize);
        tvExaminationAnalysisAnswerText.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize);
        // Option rows are sized by the adapter, so it is told to update and then rebinds every
        // row.
        getAdapter().updateFontSize();
        getAdapter().notifyDataSetChanged();
    }
}
