/*
 * Shows a scenario passage above a nested ShortAnswerFragment that receives the same question data
 * and paging numbers. The Android lifecycle runs onCreateView to inflate the layout, then
 * onActivityCreated, which calls initView and then initFontSize. initView renders the passage as
 * HTML and attaches the child. Showing the analysis is handed to the child, so this class keeps no
 * answer state of its own.
 */
package com.belvibex.questionlibrary.ui.copyDoExercise;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.belvibex.questionlibrary.R;
import com.belvibex.runtimelibrary.util.SharedUtil;
import com.zzhoujay.richtext.RichText;

public class ShortAnswerWithResFragment extends BaseExaminationFragment {

    TextView tvShortAnswerWithResContent;
    TextView tvShortAnswerWithResTitle;
    FrameLayout flShortAnswerWithRes;

    private View rootView;
    private TopicRsBean.VBean vBean;
    private ExaminationActivity examinationActivity;
    /**
     * Set in initView, either to the child already in the container or to a newly added one.
     * setAnalysisVisible later forwards to it, so it must be assigned before that call.
     */
    private ShortAnswerFragment shortAnswerFragment;//复用简答题


    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_short_answer_with_res, container, false);
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initView must run first because initFontSize resizes the text views that initView looks
        // up.
        initView();
        initFontSize();
    }

    @Override
    public void onDestroy() {
        RichText.clear(getActivity());
        super.onDestroy();
    }

    private void initView() {
        tvShortAnswerWithResContent = rootView.findViewById(R.id.tv_short_answer_with_res_content);
        tvShortAnswerWithResTitle = rootView.findViewById(R.id.tv_short_answer_with_res_title);
        flShortAnswerWithRes = rootView.findViewById(R.id.fl_short_answer_with_res);
        RichText.initCacheDir(getActivity());
        // Arguments must carry a TopicRsBean.VBean under "DATA"; the same object is passed on
        // unchanged to the child fragment.
        vBean = (TopicRsBean.VBean) getArguments().getSerializable("DATA");
        examinationActivity = (ExaminationActivity) getActivity();
        // The passage comes from the situation data's HTML content, not from the question title.
        RichText.fromHtml(vBean.getSituationData().getContent()).into(tvShortAnswerWithResContent);
        // A child already attached to the container, such as one the child fragment manager
        // restored, is reused as it stands, so a second one is never stacked on top.
        shortAnswerFragment = (ShortAnswerFragment) getChildFragmentManager().findFragmentById(R.id.fl_short_answer_with_res);
        if (shortAnswerFragment != null) {
            return;
        }
        //需要传入数据并展示
        Bundle bundle = new Bundle();
        bundle.putSerializable("DATA", vBean);
        // getInt yields 0 when a key is absent, so the child then shows page 1 of 0.
        bundle.putInt("CURRENT_PAGER", getArguments().getInt("CURRENT_PAGER"));
        bundle.putInt("PAGER_SIZE", getArguments().getInt("PAGER_SIZE"));
        shortAnswerFragment = new ShortAnswerFragment();
        shortAnswerFragment.setArguments(bundle);
        getChildFragmentManager().beginTransaction().add(R.id.fl_short_answer_with_res, shortAnswerFragment).commit();
    }

    private void initFontSize() {
        // FONT_TYPE 0, 1 and 2 map to 15, 18 and 20 sp. Any other stored value keeps the 15 sp
        // default, for example 5 gives 15.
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
        tvShortAnswerWithResTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize);
        tvShortAnswerWithResContent.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize);
    }

    @Override
    public void setAnalysisVisible() {
        // Forwards to the nested child, which decides whether its analysis panel is visible.
        shortAnswerFragment.setAnalysisVisible();
    }
}
