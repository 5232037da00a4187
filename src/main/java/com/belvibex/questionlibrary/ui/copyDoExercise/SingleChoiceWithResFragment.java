/*
 * Shows a scenario passage above a nested SingleChoiceFragment that gets the same question data
 * and paging numbers. onActivityCreated runs initView and then initFontSize. initView renders the
 * passage HTML and attaches the child into fl_single_choice_with_res. The child handles answering
 * and analysis, and this class only forwards setAnalysisVisible to it.
 */
package com.belvibex.questionlibrary.ui.copyDoExercise;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.belvibex.questionlibrary.R;
import com.belvibex.runtimelibrary.util.SharedUtil;
import com.zzhoujay.richtext.RichText;

public class SingleChoiceWithResFragment extends BaseExaminationFragment {

    //首先展示题目
    TextView tvSingleChoiceWithResContent;
    TextView tvSingleChoiceWithResTitle;

    private View rootView;
    private TopicRsBean.VBean vBean;
    private ExaminationActivity examinationActivity;
    /**
     * Assigned in initView and required by setAnalysisVisible, so that call must not come before
     * initView has run.
     */
    private SingleChoiceFragment singleChoiceFragment;//复用单选题

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_single_choice_with_res, container, false);
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initView();
        // initFontSize depends on initView having looked up both text views.
        initFontSize();
    }

    @Override
    public void onDestroy() {
        RichText.clear(getActivity());
        super.onDestroy();
    }

    private void initView() {
        tvSingleChoiceWithResContent = rootView.findViewById(R.id.tv_single_choice_with_res_content);
        tvSingleChoiceWithResTitle = rootView.findViewById(R.id.tv_single_choice_with_res_title);
        RichText.initCacheDir(getActivity());
        // Arguments must hold a TopicRsBean.VBean under "DATA"; its situation content fills the
        // passage, and the same object goes to the child.
        vBean = (TopicRsBean.VBean) getArguments().getSerializable("DATA");
        examinationActivity = (ExaminationActivity) getActivity();
        RichText.fromHtml(vBean.getSituationData().getContent()).into(tvSingleChoiceWithResContent);
        //需要传入数据并展示
        Bundle bundle = new Bundle();
        bundle.putSerializable("DATA", vBean);
        bundle.putInt("CURRENT_PAGER", getArguments().getInt("CURRENT_PAGER"));
        bundle.putInt("PAGER_SIZE", getArguments().getInt("PAGER_SIZE"));
        // An already attached child, such as one restored by the child fragment manager, is kept,
        // so the container never holds two question fragments.
        singleChoiceFragment = (SingleChoiceFragment) getChildFragmentManager().findFragmentById(R.id.fl_single_choice_with_res);
        if (singleChoiceFragment == null) {
            singleChoiceFragment = new SingleChoiceFragment();
            singleChoiceFragment.setArguments(bundle);
            getChildFragmentManager().beginTransaction().add(R.id.fl_single_choice_with_res, singleChoiceFragment).commit();
        }
    }

    private void initFontSize() {
        // Stored values 0, 1 and 2 give 15, 18 and 20 sp. An unknown value, for example 3, leaves
        // the 15 sp default.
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
        tvSingleChoiceWithResTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize);
        tvSingleChoiceWithResContent.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize);
    }

    @Override
    public void setAnalysisVisible() {
        // Forwards to the nested child, which decides panel visibility from its own answer state.
        singleChoiceFragment.setAnalysisVisible();
    }
}
