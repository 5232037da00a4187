/*
 * Shows a true-or-false question together with its shared material. The material's content is
 * rendered as HTML above a JudgeFragment child placed in fl_judge_with_res. That child gets the
 * same question and page arguments and does the choosing, marking and analysis. setAnalysisVisible
 * only forwards to the child, and initFontSize sizes just this fragment's two text views, leaving
 * the child to size its own.
 */
package com.belvibex.questionlibrary.ui.copyDoExercise;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.belvibex.questionlibrary.R;
import com.belvibex.runtimelibrary.util.SharedUtil;
import com.zzhoujay.richtext.RichText;

public class JudgeWithResFragment extends BaseExaminationFragment {

    TextView tvJudgeWithResContent;
    FrameLayout flJudgeWithRes;
    TextView tvJudgeWithResTitle;
    private View rootView;
    private TopicRsBean.VBean vBean;
    private ExaminationActivity examinationActivity;
    private JudgeFragment judgeFragment;

    @Override
    public void setAnalysisVisible() {
        // judgeFragment is set in initView, so this must not be called before onActivityCreated
        // has run.
        judgeFragment.setAnalysisVisible();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_judge_with_res, container, false);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initView();
        initFontSize();
    }

    @Override
    public void onDestroy() {
        RichText.clear(getActivity());
        super.onDestroy();
    }

    private void initView(){
        tvJudgeWithResContent = rootView.findViewById(R.id.tv_judge_with_res_content);
        flJudgeWithRes = rootView.findViewById(R.id.fl_judge_with_res);
        tvJudgeWithResTitle = rootView.findViewById(R.id.tv_judge_with_res_title);
        RichText.initCacheDir(getActivity());
        vBean = (TopicRsBean.VBean) getArguments().getSerializable("DATA");
        examinationActivity = (ExaminationActivity)getActivity();
        RichText.fromHtml(vBean.getSituationData().getContent()).into(tvJudgeWithResContent);
        Bundle bundle = new Bundle();
        bundle.putSerializable("DATA", vBean);
        bundle.putInt("CURRENT_PAGER", getArguments().getInt("CURRENT_PAGER"));
        bundle.putInt("PAGER_SIZE", getArguments().getInt("PAGER_SIZE"));
        // The child is looked up first because the child FragmentManager can bring it back when
        // this fragment is recreated, and adding another would stack a second copy in the same
        // container. The bundle built above is used only for a new child.
        judgeFragment = (JudgeFragment) getChildFragmentManager().findFragmentById(R.id.fl_judge_with_res);
        if (judgeFragment == null) {
            judgeFragment = new JudgeFragment();
            judgeFragment.setArguments(bundle);
            getChildFragmentManager().beginTransaction().add(R.id.fl_judge_with_res, judgeFragment).commit();
        }
    }

    /**
     * Same mapping as JudgeFragment: FONT_TYPE 0, 1 or 2 gives 15, 18 or 20 sp, and any other
     * value keeps 15.
     */
    private void initFontSize(){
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

        tvJudgeWithResTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, i);
        tvJudgeWithResContent.setTextSize(TypedValue.COMPLEX_UNIT_SP, i);

    }
}
