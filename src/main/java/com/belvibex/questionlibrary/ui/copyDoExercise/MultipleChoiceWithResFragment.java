/*
 * Shows a multiple-choice question that comes with shared situation material, rendering the
 * material's HTML at the top and hosting a MultipleChoiceFragment as a child below it. The child
 * receives the same DATA, CURRENT_PAGER and PAGER_SIZE arguments, and all selection, grading and
 * analysis happen there. This fragment only renders the material, sizes its own text and forwards
 * setAnalysisVisible to the child.
 */
package com.belvibex.questionlibrary.ui.copyDoExercise;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belvibex.questionlibrary.R;
import com.belvibex.runtimelibrary.util.SharedUtil;
import com.zzhoujay.richtext.RichText;

/**
 * 多项选择
 */
public class MultipleChoiceWithResFragment extends BaseExaminationFragment {
    private View rootView;

    TextView tvMultipleChoiceWithResContent;
    TextView tvMultipleChoiceWithResTitle;

    private TopicRsBean.VBean vBean;
    /**
     * Assigned in initView; setAnalysisVisible relies on it, so it may only be called after
     * onActivityCreated.
     */
    private MultipleChoiceFragment multipleChoiceFragment;
    private ExaminationActivity examinationActivity;

    @Override
    public void setAnalysisVisible() {
        multipleChoiceFragment.setAnalysisVisible();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated layout must contain both text views and the fl_multiple_choice_with_res
        // container used for the child.
        rootView = inflater.inflate(R.layout.fragment_single_choice_with_res, container, false);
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

    private void initView() {
        tvMultipleChoiceWithResContent = rootView.findViewById(R.id.tv_multiple_choice_with_res_content);
        tvMultipleChoiceWithResTitle = rootView.findViewById(R.id.tv_multiple_choice_with_res_title);
        // Set up before fromHtml renders the material below.
        RichText.initCacheDir(getActivity());
        vBean =  (TopicRsBean.VBean) getArguments().getSerializable("DATA");
        examinationActivity = ((ExaminationActivity) getActivity());
        // Requires the question to carry non-null situation data.
        RichText.fromHtml(vBean.getSituationData().getContent()).into(tvMultipleChoiceWithResContent);
        Bundle bundle = new Bundle();
        bundle.putSerializable("DATA", vBean);
        bundle.putInt("CURRENT_PAGER", getArguments().getInt("CURRENT_PAGER"));
        bundle.putInt("PAGER_SIZE", getArguments().getInt("PAGER_SIZE"));
        // After recreation the child manager already holds the earlier child, so it is looked up
        // first to avoid adding a second copy; a restored child keeps the arguments it was first
        // given.
        multipleChoiceFragment = (MultipleChoiceFragment) getChildFragmentManager().findFragmentById(R.id.fl_multiple_choice_with_res);
        if (multipleChoiceFragment == null) {
            multipleChoiceFragment = new MultipleChoiceFragment();
            multipleChoiceFragment.setArguments(bundle);
            getChildFragmentManager().beginTransaction().add(R.id.fl_multiple_choice_with_res, multipleChoiceFragment).commit();
        }
    }

    /**
     * 初始化字体
     */
    private void initFontSize() {
        // Same mapping as the child: 1 gives 18sp, 2 gives 20sp, anything else 15sp.
        int fontSize = SharedUtil.INSTANCE.read("FONT_TYPE", 0);
        if (fontSize == 1) {
            fontSize = 18;
        } else if (fontSize == 2) {
            fontSize = 20;
        } else {
            fontSize = 15;
        }
        // Only the title's size is set here; its text comes from the layout.
        tvMultipleChoiceWithResTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize);
        tvMultipleChoiceWithResContent.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize);
    }
}
