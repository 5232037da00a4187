package com.belvibex.questionlibrary.ui.copyDoExercise;

import androidx.fragment.app.Fragment;

/**
 * 考试界面每道题的页面基类，ExaminationActivity 切换“查看解析”或翻页时调用 setAnalysisVisible。
 */
public abstract class BaseExaminationFragment extends Fragment {

    /**
     * 按 ExaminationActivity 当前的状态显示或隐藏本题的解析
     */
    public abstract void setAnalysisVisible();
}
