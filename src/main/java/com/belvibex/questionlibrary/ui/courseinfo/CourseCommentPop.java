/*
 * Shows a full-screen form with a text box, a rating bar and a post button, and sends the text and
 * rating as a comment for one itemsId. Views are looked up in onCreate. A tap on the post button
 * runs submitComment, which checks the text, disables the button, wraps the body map with
 * CommonEncryptionUtils.getEncryptionMap and sends it through QuestionApi.addComment. Success
 * closes the popup; an error re-enables the button.
 */
package com.belvibex.questionlibrary.ui.courseinfo;

import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.belvibex.questionlibrary.R;
import com.belvibex.questionlibrary.api.QuestionApi;
import com.belvibex.runtimelibrary.common.network.RetrofitUtils;
import com.belvibex.runtimelibrary.common.network.ServiceCreator;
import com.belvibex.runtimelibrary.widget.CustomToolBar;
import com.lxj.xpopup.impl.FullScreenPopupView;
import com.ruffian.library.RTextView;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.util.HashMap;
import java.util.Map;

import md5.CommonEncryptionUtils;

public class CourseCommentPop extends FullScreenPopupView implements View.OnClickListener{
    private int itemsId;
    private Context mContext;
    private EditText etContent;
    private RatingBar ratingBar;
    private RTextView rtvPost;
    private CustomToolBar customToolBar;

    /**
     * itemsId is fixed at construction and sent unchanged with every post from this popup.
     */
    public CourseCommentPop(Context context,int itemsId) {
        super(context);
        this.mContext = context;
        this.itemsId = itemsId;
    }

    @Override
    protected void onCreate() {
        super.onCreate();
        initView();
    }

    /**
     * Called from onCreate after super.onCreate, not from the constructor; a left click on the
     * toolbar dismisses the popup without sending anything.
     */
    private void initView() {
        rtvPost = findViewById(R.id.rtv_post);
        etContent = findViewById(R.id.et_content);
        ratingBar = findViewById(R.id.rb);
        customToolBar = findViewById(R.id.toolbarCustomToolBar);
        customToolBar.setShow(true,false);
        customToolBar.setLeftClickListener(new com.belvibex.runtimelibrary.common.OnClickListener() {
            @Override
            public void onClick(Object t) {
                dismiss();
            }
        });

        ratingBar.setNeedTouch(true);
        ratingBar.getmSelectedNumber();


        rtvPost.setOnClickListener(this);

        customToolBar.setShow(true,false);
        customToolBar.setLeftClickListener(new com.belvibex.runtimelibrary.common.OnClickListener() {
            @Override
            public void onClick(Object t) {
                dismiss();
            }
        });
    }

    @Override
    protected int getImplLayoutId(){
        return R.layout.layout_pop_submit_comment;
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.rtv_post){
            submitComment(view);
        }
    }

    public void submitComment(View view){
        // trim makes text of only spaces count as empty, so "   " takes the else branch and shows
        // the empty-content toast with no request.
        String content = etContent.getText().toString().trim();
        if (!content.equals("")){
            // Disabling the tapped view stops a second tap from sending a duplicate comment while
            // the first is pending.
            view.setEnabled(false);

            //发送评论请求
            Map<String,Object> body = new HashMap<>();
            body.put("itemsId",itemsId);
            body.put("content",content);
            // score is the rating bar's selected number read at tap time, so moving the stars
            // afterward does not alter a request already sent.
            body.put("score",ratingBar.getmSelectedNumber());
            // The plain map goes through getEncryptionMap first, and only its result reaches
            // addComment; the RetrofitUtils transformer is applied before subscribing.
            ServiceCreator.INSTANCE.create(QuestionApi.class).addComment(CommonEncryptionUtils.getEncryptionMap(body)).compose(RetrofitUtils.Companion.transformer()).subscribe(new Observer<String>() {
                @Override
                public void onSubscribe(Disposable disposable) {

                }

                @Override
                public void onNext(String s) {
                    // The popup closes only after a success response. On error the stack trace is
                    // printed, no message is shown, and the typed text and the post button stay
                    // for another try.
                    Toast.makeText(mContext, "评论成功", Toast.LENGTH_SHORT).show();
                    dismiss();
                }

                @Override
                public void onError(Throwable throwable) {
                    throwable.printStackTrace();
                    view.setEnabled(true);
                }

                @Override
                public void onComplete() {

                }
            });
        }else {
            Toast.makeText(mContext, "评论内容不能为空", Toast.LENGTH_SHORT).show();
        }
    }
}
