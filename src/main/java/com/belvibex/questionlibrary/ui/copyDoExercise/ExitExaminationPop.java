/*
 * Centered XPopup dialog that asks whether to leave or hand in an exam. The type passed in picks
 * the message and button labels: 1 when no question is answered, 2 when some are left undone (unDo
 * is shown in the message), and 3 when all are answered. Either button dismisses the popup and
 * hands the same type back through onLeftClick or onRightClick, so the caller decides what each
 * button means for that type.
 */
package com.belvibex.questionlibrary.ui.copyDoExercise;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.belvibex.questionlibrary.R;
import com.lxj.xpopup.core.CenterPopupView;

public class ExitExaminationPop extends CenterPopupView implements View.OnClickListener {

    private Context mContext;
    private int type = -1;
    private TextView rtvExit, rtvContinue;
    private TextView tvContent;
    private int unDo;
    private ExitExaminationPop.OnClickListener onClickListener;


    public ExitExaminationPop(Context mContext, int type, int unDo,ExitExaminationPop.OnClickListener onClickListener) {
        super(mContext);
        this.mContext = mContext;
        this.type = type;
        this.unDo = unDo;
        this.onClickListener = onClickListener;
    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.layout_pop_exit_examination;
    }

    @Override
    protected void onCreate() {
        super.onCreate();
        initView();
        initData();
    }

    private void initView(){
        tvContent = findViewById(R.id.tv_pop_exit_examination_content);
        rtvExit = findViewById(R.id.rtv_pop_exit_examination_exit);
        rtvContinue = findViewById(R.id.rtv_pop_exit_examination_continue);
        rtvExit.setOnClickListener(this);
        rtvContinue.setOnClickListener(this);
        // In type 3 the labels swap sides: the hand-in label sits on the right button, while in
        // type 2 it is on the left. Any other type keeps the layout's own texts.
        switch (type){
            case 1:
                tvContent.setText("你一题都没有做哦！相信自己");
                rtvExit.setText("下次再说");
                rtvContinue.setText("继续做题");
                break;
            case 2:
                tvContent.setText("你还有"+unDo+"道题没做，是否交卷");
                rtvExit.setText("确定交卷");
                rtvContinue.setText("继续做题");
                break;
            case 3:
                tvContent.setText("您已做完所有试题，点击交卷？");
                rtvExit.setText("再看看");
                rtvContinue.setText("确定交卷");
                break;
        }
    }

    private void initData(){

    }


    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.rtv_pop_exit_examination_exit) {
            // The callback is handed to dismissWith, so it runs as part of closing the popup
            // rather than while the popup is still showing.
            dismissWith(new Runnable() {
                @Override
                public void run() {
                    onClickListener.onLeftClick(type);
                }
            });

        } else if (id == R.id.rtv_pop_exit_examination_continue) {
            dismissWith(new Runnable() {
                @Override
                public void run() {
                    onClickListener.onRightClick(type);
                }
            });

        }
    }


    public interface OnClickListener {
        void onLeftClick(int type);

        void onRightClick(int type);
    }
}
