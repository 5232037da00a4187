/*
 * Builds the bottom answer-sheet popup: getSheetData turns the topic list into header rows and
 * numbered cells for a grid adapter, and the post button forwards to OnPostListener. hasPost
 * decides how cells are marked and whether the post button shows. refreshData updates hasPost and
 * rebuilds the rows from the same topic list, so answers the caller changed appear when the sheet
 * reopens.
 */
package com.belvibex.questionlibrary.ui.copyDoExercise;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belvibex.questionlibrary.R;
import com.lxj.xpopup.core.BottomPopupView;

import java.util.ArrayList;
import java.util.List;

/**
 * 答题卡弹窗：按题型分段列出题号，点题号跳到该题，底部“交卷”。
 * 交卷前只标出已作答的题，交卷后（hasPost）标出对错。
 */
public class AnswerSheetPop extends BottomPopupView {

    /**
     * Held by reference, not copied, so getSheetData reads the caller's current answers each time
     * it runs.
     */
    private final List<TopicRsBean.VBean> topics;
    private final AnswerSheetAdapter.OnItemClickListener onItemClickListener;
    private final OnPostListener onPostListener;
    private boolean hasPost;
    private AnswerSheetAdapter answerSheetAdapter;
    private TextView tvPost;

    public AnswerSheetPop(Context context, List<TopicRsBean.VBean> topics, AnswerSheetAdapter.OnItemClickListener onItemClickListener, OnPostListener onPostListener, boolean hasPost) {
        super(context);
        this.topics = topics;
        this.onItemClickListener = onItemClickListener;
        this.onPostListener = onPostListener;
        this.hasPost = hasPost;
    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.layout_pop_answer_sheet;
    }

    @Override
    protected void onCreate() {
        super.onCreate();
        RecyclerView rvAnswerSheet = findViewById(R.id.rv_pop_answer_sheet);
        tvPost = findViewById(R.id.tv_pop_answer_sheet_post);
        rvAnswerSheet.setLayoutManager(new GridLayoutManager(getContext(), AnswerSheetAdapter.columnNum));
        answerSheetAdapter = new AnswerSheetAdapter(getContext(), getSheetData(), onItemClickListener);
        rvAnswerSheet.setAdapter(answerSheetAdapter);
        tvPost.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onPostListener.onPost();
            }
        });
        tvPost.setVisibility(hasPost ? View.GONE : View.VISIBLE);
    }

    /**
     * 再次打开时按最新的作答情况刷新
     */
    public void refreshData(boolean hasPost) {
        this.hasPost = hasPost;
        // Before onCreate, the adapter and tvPost don't exist yet, so the new hasPost is only
        // stored and onCreate applies it.
        if (answerSheetAdapter != null) {
            answerSheetAdapter.setNewData(getSheetData());
            tvPost.setVisibility(hasPost ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * 题型变化处插一行标题，其后是该题型的题号格
     */
    private List<AnswerSheetLocalBean> getSheetData() {
        List<AnswerSheetLocalBean> data = new ArrayList<>();
        int lastTypeId = -1;
        for (int i = 0; i < topics.size(); i++) {
            TopicRsBean.VBean vBean = topics.get(i);
            // A header is added whenever the type id differs from the previous topic's, and
            // starting from -1 gives the first topic one. For example, type ids 5,5,7,5 give
            // header, 0, 1, header, 2, header, 3: seven rows, with two headers for type 5.
            if (vBean.getQuestionTypeId() != lastTypeId) {
                lastTypeId = vBean.getQuestionTypeId();
                data.add(new AnswerSheetLocalBean(0, vBean.getQuestionTypeName() == null ? "" : vBean.getQuestionTypeName(), i, 0));
            }
            int resultType = 0;
            // Unanswered topics (answerResult 0) stay 0. Before posting, any answer shows as 3;
            // after posting, answerResult is used as it is, for example 2 for a wrong answer.
            if (vBean.getAnswerResult() != 0) {
                resultType = hasPost ? vBean.getAnswerResult() : 3;
            }
            data.add(new AnswerSheetLocalBean(1, "", i, resultType));
        }
        return data;
    }

    public interface OnPostListener {
        void onPost();
    }
}
