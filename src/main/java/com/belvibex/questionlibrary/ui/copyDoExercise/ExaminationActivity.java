/*
 * Runs a paper of questions as one paged screen in one of four modes: timed exam, untimed
 * practice, wrong/collection review, or search. The mode is chosen from Intent extras read in
 * initData. onCreate wires the views, reads the paper into the shared topicRsBean, starts the
 * countdown and builds one page per question. Each page reports answers back through
 * setAnswerResult, which writes them onto topicRsBean and may move on with next().
 * getExaminationResult walks topicRsBean to count answers and fill map, showPostPop lets the user
 * choose, and postPaper turns map into the submit request before opening ExamResultActivity. When
 * that screen returns result 2, this screen switches to review with analysis shown, and the
 * per-question collection state is mirrored in collectionMap from the server.
 */
package com.belvibex.questionlibrary.ui.copyDoExercise;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.viewpager.widget.ViewPager;

import com.belvibex.questionlibrary.R;
import com.belvibex.questionlibrary.api.QuestionApi;
import com.belvibex.questionlibrary.ui.question.ExamResultActivity;
import com.belvibex.questionlibrary.ui.question.model.CollectionQuestionListsDataBean;
import com.belvibex.questionlibrary.ui.question.model.PostPaperDataBean;
import com.belvibex.runtimelibrary.BaseActivity;
import com.belvibex.runtimelibrary.Zsb;
import com.belvibex.runtimelibrary.common.OnClickListener;
import com.belvibex.runtimelibrary.common.network.RetrofitUtils;
import com.belvibex.runtimelibrary.common.network.ServiceCreator;
import com.belvibex.runtimelibrary.util.ACacheUtils;
import com.belvibex.runtimelibrary.util.MyLog;
import com.belvibex.runtimelibrary.util.SharedUtil;
import com.belvibex.runtimelibrary.widget.CustomToolBar;
import com.google.gson.Gson;
import com.lxj.xpopup.XPopup;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import md5.CommonEncryptionUtils;

/**
 * 考试界面
 */
public class ExaminationActivity extends BaseActivity {

    /**
     * 作答时间信息-剩余作答时间
     */
    private long remainTime = 0L;

    /**
     * 作答时间信息-作答总时间
     */
    private long answerTime = 0L;
    /**
     * 考试结果数据,服务端提交试卷时所需要的信息
     */
    private Map<String, String> map;

    /**
     * Starts as true but initData replaces it with the IS_EXAMINATION extra (default false).
     * onActivityResult clears it after a successful submit, which also stops the continue-cache
     * writes and the always-advance rule in setAnswerResult.
     */
    public boolean isExamination = true;

    /**
     * When true, back and the toolbar close the screen without the submit popup, and initData
     * shows only the collection and correction buttons.
     */
    public boolean isFromSearch = false;

    public boolean isCheckAnalysis = false;

    /**
     * Set from the RETURN extra of ExamResultActivity. Once true, leaving no longer asks to submit
     * and onResume no longer offers to continue.
     */
    public boolean hasPost = false;

    /**
     * Set in onPageSelected when the last page is shown, and not cleared in this class. From then
     * on next() does nothing, even if the user pages back.
     */
    private boolean isLastPager = false;

    private boolean isWrongOrCollection = false;

    /**
     * Count of unanswered questions, written by getExaminationResult only when it returns 2 and
     * passed to ExitExaminationPop.
     */
    private int unDo = 0;

    /**
     * Keys are question ids that are in the server-side collection for this paper; the value is
     * only a marker. Filled by getQuestionCollection and kept in step by the add and remove
     * handlers in updateCollectionState.
     */
    private Map<Integer, String> collectionMap = new HashMap<>();

    /**
     * Used to print a count of seconds as HH:mm:ss. initData sets it to GMT so that a Date built
     * from that many milliseconds after the epoch shows the plain duration.
     */
    private SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm:ss", Locale.CHINA);

    private ExaminationTimer countDownTimer;

    /**
     * Created in countDown on the thread that runs onCreate, so the timer callback can post the
     * label refresh to that thread.
     */
    private Handler handler;

    private boolean isContinue = false;

    private ExaminationPagerAdapter examinationPagerAdapter;

    /**
     * One page per question, in question order. The index of the current pager item selects both
     * the fragment here and the question in topicRsBean.getV().
     */
    private List<BaseExaminationFragment> fragments;

    private ExaminationContinuePop examinationContinuePop;

    /**
     * Written by setContinueInfo on each pause in exam mode; its presence is what makes onResume
     * show the continue popup.
     */
    private ExaminationContinueInfoLocalBean continueInfoLocalBean;

    private AnswerSheetPop answerSheetPop;

    /**
     * Taken from the wrongId extra and sent with removeError; only used in wrong-question review.
     */
    private String wrongId = "";

    private String questionIds = "";

    private TopicRsBean topicRsBean;

    /**
     * Read from TYPE_ERROR_OR_COLLECTION only in wrong/collection mode; 0 otherwise, which makes
     * the remove button do nothing.
     */
    private int typeWrongOrCollection;

    /**
     * The server id of this paper's collection, found by getQuestionCollection. Needed when
     * removing a question from the collection.
     */
    private String collectionId;

    private String paperId;

    /**
     * Number of questions with a non-zero answerResult, recomputed by each getExaminationResult
     * call.
     */
    private int didCount;

    /**
     * Wall-clock start in milliseconds; getExaminationResult sends the difference from now as
     * usedTime.
     */
    private long beginTime ;

    CustomToolBar toolbarCustomToolBar;
    ViewPager vpExamination;
    TextView tvExaminationAnalysis;
    TextView tvExaminationRemove;
    TextView tvExaminationAnswerSheet;
    TextView tvExaminationDuration;
    TextView tvExaminationPost;
    TextView tvExaminationErrorCorrection;
    TextView tvExaminationCollection;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_examination);

        // The order matters: initData sets visibility on views found by initView and reads the
        // paper and answer time that countDown and initViewPager use.
        initView();
        initData();
        countDown();
        initViewPager();
    }

    private void initView() {
        vpExamination = findViewById(R.id.viewPager);
        tvExaminationAnalysis = findViewById(R.id.kanjiexiTextView);
        tvExaminationRemove = findViewById(R.id.shanchuTextView);
        tvExaminationAnswerSheet = findViewById(R.id.datikaTextView);
        tvExaminationDuration = findViewById(R.id.shijianTextView);
        tvExaminationPost = findViewById(R.id.jiaojuanTextView);
        tvExaminationErrorCorrection = findViewById(R.id.jiucuoTextView);
        tvExaminationCollection = findViewById(R.id.shouchangTextView);

        toolbarCustomToolBar = findViewById(R.id.toolbarCustomToolBar);
        toolbarCustomToolBar.setShow(true, false);
        toolbarCustomToolBar.setLeftClickListener(new OnClickListener() {
            @Override
            public void onClick(Object view) {
                // Only a regular, unsubmitted exam asks before leaving. It passes result code 1
                // directly instead of calling getExaminationResult, so map is not rebuilt on this
                // path.
                if (!(hasPost || isWrongOrCollection || isFromSearch)) {
                    showPostPop(1);
                } else {
                    activityFinish();
                }
            }
        });
        tvExaminationAnswerSheet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showAnswerSheetPop();
            }
        });
        tvExaminationRemove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 1: 收藏, 2: 错题
                switch (typeWrongOrCollection) {
                    // Code 1 removes the question from the collection and 2 from the wrong list.
                    // Both advance to the next question when the server accepts.
                    case 1:
                        removeCollection();
                        break;
                    case 2:
                        try {
                            removeError();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    default:
                        break;
                }

            }
        });
        tvExaminationErrorCorrection.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showErrorAndSuggestionPop();
            }
        });
        tvExaminationAnalysis.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The flag is public and setAnalysisVisible takes no argument; only the current
                // page is told now, and onPageSelected repeats the call as each page is selected.
                isCheckAnalysis = !isCheckAnalysis;
                if (isCheckAnalysis) {
                    tvExaminationAnalysis.setText("关闭解析");
                } else {
                    tvExaminationAnalysis.setText("查看解析");
                }
                fragments.get(vpExamination.getCurrentItem()).setAnalysisVisible();
            }
        });
        tvExaminationPost.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showPostPop(getExaminationResult());
            }
        });
        tvExaminationCollection.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sends the id and type id of the question on the current page.
                // updateCollectionState decides between add and remove from collectionMap.
                updateCollectionState(topicRsBean.getV().get(vpExamination.getCurrentItem()).getId(), topicRsBean.getV().get(vpExamination.getCurrentItem()).getQuestionTypeId());
                // The button stays disabled until the request finishes. The result handlers
                // re-enable it, so repeated taps cannot send duplicate toggles while a request is
                // pending.
                tvExaminationCollection.setEnabled(false);
            }
        });
    }

    private void showContinuePop() {
        // The popup can be closed only through its own controls, so the timer paused in onPause is
        // resumed through one of the listener callbacks.
        new XPopup.Builder(this)
                .dismissOnTouchOutside(false)
                .dismissOnBackPressed(false)
                .asCustom(getExaminationContinuePop())
                .show();
    }

    private ExaminationContinuePop getExaminationContinuePop(){
        // A new popup is built on each call, so it always shows the latest continueInfoLocalBean.
        examinationContinuePop = new ExaminationContinuePop(this, continueInfoLocalBean, new ExaminationContinuePop.OnContinueListener() {
            @Override
            public void onContinue() {
                // Both closing paths resume the timer that onPause stopped with pauseTimer(true).
                if (countDownTimer != null)
                    countDownTimer.pauseTimer(false);
            }

            @Override
            public void onDismiss() {
                if (countDownTimer != null)
                    countDownTimer.pauseTimer(false);
            }
        });
        return examinationContinuePop;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // On the first start continueInfoLocalBean is still null, so the popup appears only when
        // returning after a pause in an unsubmitted exam. The dismiss check stops a second popup
        // stacking on one already shown.
        if (isExamination && !hasPost && continueInfoLocalBean != null && (examinationContinuePop == null || examinationContinuePop.isDismiss())){
            showContinuePop();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops the countdown while the screen is hidden; the continue popup resumes it.
        if (countDownTimer != null)
            countDownTimer.pauseTimer(true);
        // Runs on every pause, so the cache reflects the answers at the moment the screen was
        // left.
        setContinueInfo();
    }

    /**
     * 已有的题目信息写入本地缓存
     */
    private void setContinueInfo(){
        // Only exam mode keeps resume data. After a submit, onActivityResult has cleared
        // isExamination, so nothing more is written.
        if (!isExamination)
            return;
        Map topic = new HashMap<>();
        int current = 0;
        int lastPosition = 0;
        // Only questions with a non-empty answer are stored. For example, with 10 questions and
        // answers at indexes 0, 3 and 4, current is 3, total 10 and lastPosition 4. With no
        // answers, lastPosition stays 0.
        for (int i = 0; i < topicRsBean.getV().size(); i++) {
            if (TextUtils.isEmpty(topicRsBean.getV().get(i).getAnswer()))
                continue;
            topic.put(topicRsBean.getV().get(i).getId(), topicRsBean.getV().get(i));
            current++;
            lastPosition = i;
        }
        continueInfoLocalBean = new ExaminationContinueInfoLocalBean();
        continueInfoLocalBean.setCurrent(current);
        continueInfoLocalBean.setTotal(topicRsBean.getV().size());
        continueInfoLocalBean.setTopic(topic);
        continueInfoLocalBean.setDuration(remainTime);
        continueInfoLocalBean.setLastPosition(lastPosition);
        // The cache is keyed by paperId; removeContinueInfo deletes the same key in onDestroy.
        ACacheUtils.getInstance().setExaminationContinueInfo(paperId, continueInfoLocalBean);
    }

    private void initViewPager(){
        fragments = new ArrayList<>();
        for (int i = 0; i < topicRsBean.getV().size(); i++) {
            Bundle bundle = new Bundle();
            bundle.putSerializable("DATA",topicRsBean.getV().get(i));
            bundle.putInt("CURRENT_PAGER",i);
            bundle.putInt("PAGER_SIZE",topicRsBean.getV().size());
            // Type 1 gets a single-choice page, 2 and 4 multiple-choice, 3 a judge page and 5
            // short answer. A question of any other type id gets no page.
            switch (topicRsBean.getV().get(i).getQuestionTypeId()){
                case 1:
                    // The WithRes variant is used only when the situation data has content that is
                    // not blank after trimming.
                    if (topicRsBean.getV().get(i).getSituationData() != null && topicRsBean.getV().get(i).getSituationData().getContent() != null && !topicRsBean.getV().get(i).getSituationData().getContent().trim().isEmpty()){
                        SingleChoiceWithResFragment singleChoiceWithResFragment = new SingleChoiceWithResFragment();
                        singleChoiceWithResFragment.setArguments(bundle);
                        fragments.add(singleChoiceWithResFragment);
                    }else {
                        SingleChoiceFragment singleChoiceFragment = new SingleChoiceFragment();
                        singleChoiceFragment.setArguments(bundle);
                        fragments.add(singleChoiceFragment);
                    }
                    break;
                case 2:
                case 4:
                    if (topicRsBean.getV().get(i).getSituationData() != null && topicRsBean.getV().get(i).getSituationData().getContent() != null && !topicRsBean.getV().get(i).getSituationData().getContent().trim().isEmpty()){
                        MultipleChoiceWithResFragment multipleChoiceWithResFragment = new MultipleChoiceWithResFragment();
                        multipleChoiceWithResFragment.setArguments(bundle);
                        fragments.add(multipleChoiceWithResFragment);
                    }else {
                        MultipleChoiceFragment multipleChoiceFragment = new MultipleChoiceFragment();
                        multipleChoiceFragment.setArguments(bundle);
                        fragments.add(multipleChoiceFragment);
                    }
                    break;
                case 5:
                    if (topicRsBean.getV().get(i).getSituationData() != null && topicRsBean.getV().get(i).getSituationData().getContent() != null && !topicRsBean.getV().get(i).getSituationData().getContent().trim().isEmpty()){
                        ShortAnswerWithResFragment shortAnswerWithResFragment = new ShortAnswerWithResFragment();
                        shortAnswerWithResFragment.setArguments(bundle);
                        fragments.add(shortAnswerWithResFragment);
                    }else {
                        ShortAnswerFragment shortAnswerFragment = new ShortAnswerFragment();
                        shortAnswerFragment.setArguments(bundle);
                        fragments.add(shortAnswerFragment);
                    }
                    break;
                case 3:
                    if (topicRsBean.getV().get(i).getSituationData() != null && topicRsBean.getV().get(i).getSituationData().getContent() != null && !topicRsBean.getV().get(i).getSituationData().getContent().trim().isEmpty()){
                        JudgeWithResFragment judgeWithResFragment = new JudgeWithResFragment();
                        judgeWithResFragment.setArguments(bundle);
                        fragments.add(judgeWithResFragment);
                    }else {
                        JudgeFragment judgeFragment = new JudgeFragment();
                        judgeFragment.setArguments(bundle);
                        fragments.add(judgeFragment);
                    }
                    break;
            }
        }
        examinationPagerAdapter = new ExaminationPagerAdapter(getSupportFragmentManager(), fragments);
        // Keeping every page alive means answers and analysis state on a page survive paging away
        // and back.
        vpExamination.setOffscreenPageLimit(fragments.size());
        vpExamination.setAdapter(examinationPagerAdapter);
        vpExamination.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {
            }

            @Override
            public void onPageSelected(int i) {
                // Each newly selected page refreshes the collection label and re-applies the
                // analysis flag.
                updateCollectionView();
                fragments.get(i).setAnalysisVisible();
                // Sets isLastPager, which stops next() from advancing.
                if (i == fragments.size() - 1) {
                    isLastPager = true;
                    Toast.makeText(ExaminationActivity.this, "最后一题咯", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
        if (isContinue) {
            // Jumps to the last answered position after the pager has been laid out with its
            // adapter.
            vpExamination.post(() -> runOnUiThread(() -> vpExamination.setCurrentItem(continueInfoLocalBean.getLastPosition())));
        }
    }
    private void initData() {
        // Start of the usedTime measurement.
        beginTime = System.currentTimeMillis();
        // GMT keeps the duration from being shifted by the device time zone. For example, 3725
        // seconds shows as 01:02:05.
        simpleDateFormat.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));
        paperId = getIntent().getStringExtra(Config.PAPER_ID);
        questionIds =  getIntent().getStringExtra("questionsId");
        MyLog.INSTANCE.Logd("PAPER_ID 222 is " +paperId);
        isFromSearch = getIntent().getBooleanExtra("IS_FROM_SEARCH",false);
        try {
            // ANSWER_TIME is in minutes and answerTime is kept in seconds, so "90" becomes 5400. A
            // missing or non-numeric value throws, is caught and leaves answerTime at 0, which
            // makes countDown skip the timer.
            answerTime = Integer.valueOf( getIntent().getStringExtra("ANSWER_TIME"))*60;
        } catch (Exception e) {
            e.printStackTrace();
        }

        topicRsBean = (TopicRsBean) getIntent().getSerializableExtra("DATA");

        isExamination = getIntent().getBooleanExtra("IS_EXAMINATION", false);

        wrongId = getIntent().getStringExtra("wrongId");

        // Review mode swaps submit and collect for remove and correction. Only in this mode is the
        // remove type read.
        isWrongOrCollection = getIntent().getBooleanExtra("IS_WRONG_OR_COLLECTION", false);
        if (isWrongOrCollection) {
            tvExaminationPost.setVisibility(View.GONE);
            tvExaminationCollection.setVisibility(View.GONE);
            tvExaminationRemove.setVisibility(View.VISIBLE);
            tvExaminationErrorCorrection.setVisibility(View.VISIBLE);
            typeWrongOrCollection = getIntent().getIntExtra("TYPE_ERROR_OR_COLLECTION", 0);
        }
        // Outside exam mode the analysis toggle is offered and the timer label is hidden.
        if (!isExamination) {
            tvExaminationAnalysis.setVisibility(View.VISIBLE);
            tvExaminationDuration.setVisibility(View.GONE);
        }
        // Runs last so its visibility settings override those made by the two mode checks above.
        if (isFromSearch) {
            tvExaminationAnswerSheet.setVisibility(View.GONE);
            tvExaminationRemove.setVisibility(View.GONE);
            tvExaminationAnalysis.setVisibility(View.GONE);
            tvExaminationDuration.setVisibility(View.GONE);
            tvExaminationPost.setVisibility(View.GONE);
            tvExaminationCollection.setVisibility(View.VISIBLE);
            tvExaminationErrorCorrection.setVisibility(View.VISIBLE);

        }
        // Posted so the collection request starts after the pager has been attached; its result
        // updates the label of the page showing then.
        vpExamination.post(new Runnable() {
            @Override
            public void run() {
                getQuestionCollection();

            }
        });
    }

    private void countDown(){
        // Practice and review modes have no timer.
        if (!isExamination)
            return;
        // A zero answer time, including a failed parse in initData, means no countdown.
        if (answerTime == 0L) {
            return;
        }
        // Must come before the timer starts, since onTick uses the handler.
        initHandler();
        countDownTimer = new ExaminationTimer(answerTime, new ExaminationTimer.OnTimerListener() {
            @Override
            public void onTick(long l) {
                // remainTime is answerTime minus the value passed by the timer, in seconds. It
                // also feeds the cached duration and the time sent to the result screen.
                remainTime = answerTime - l;
                handler.sendEmptyMessage(0);
            }

            @Override
            public void onFinish() {
                // When time runs out, the current answers are scored and the submit popup is
                // shown.
                showPostPop(getExaminationResult());
            }
        });
        countDownTimer.startTimer();
    }

    private void initHandler(){
        // Created on the main thread in onCreate, so handleMessage runs there and may touch the
        // duration label.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 0:
                        // remainTime is in seconds, so it is multiplied by 1000 for Date.
                        tvExaminationDuration.setText(simpleDateFormat.format(new Date(remainTime * 1000)));
                        break;
                    default:
                        break;
                }
            }
        };
    }

    @Override
    protected void onDestroy() {
        // Stops further ticks so they do not post to a screen that is going away.
        if (countDownTimer != null)
            countDownTimer.stopTimer();
        // Drops any label updates still queued.
        if (handler != null)
            handler.removeCallbacksAndMessages(null);
        // onPause has already written the cache by now; this removes it when the screen is
        // destroyed in exam mode.
        removeContinueInfo();
        super.onDestroy();
    }

    private void getQuestionCollection() {

        Map<String, Object> data = new HashMap<>();
        // The request covers the current subcourse; the matching paper is picked in onNext.
        data.put("subcourseId", Zsb.Companion.getCourseId());
        ServiceCreator.INSTANCE.create(QuestionApi.class)
                .getQuestionCollectionListNotLogin(CommonEncryptionUtils.getEncryptionMap(data))
                .compose(RetrofitUtils.Companion.transformer())
                .subscribe(new Observer<ArrayList<CollectionQuestionListsDataBean>>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(ArrayList<CollectionQuestionListsDataBean> collectionQuestionListUserBeans) {
                        for (CollectionQuestionListsDataBean i : collectionQuestionListUserBeans) {
                            // paperId is parsed as an int to compare with the server value.
                            if (i.getPaperId() == Integer.parseInt(paperId)) {
                                collectionId = i.getId();
                                // questionWrongIds holds comma-separated id:type entries, the same
                                // form updateCollectionState sends. For example, "12:1,15:3" adds
                                // keys 12 and 15.
                                String[] split = i.getQuestionWrongIds().split(",");
                                for (int j = 0; j < split.length; j++) {
                                    // Entries are only added here, so ids removed elsewhere stay
                                    // marked until the remove handler takes them out.
                                    collectionMap.put(Integer.parseInt(split[j].split(":")[0]), "true");
                                }
                            }
                        }
                        MyLog.INSTANCE.Logd("collectionMap data is " + new Gson().toJson(collectionMap));
                        // The label is refreshed for the page showing when the response arrives.
                        updateCollectionView();
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                    }

                    @Override
                    public void onComplete() {

                    }
                });

    }

    private void updateCollectionView() {
        MyLog.INSTANCE.Logd("before updateCollectionView collectionMap data is " + new Gson().toJson(collectionMap));
        // Guards the current-item lookup against an empty paper.
        if (topicRsBean.getV() == null || topicRsBean.getV().size() == 0)
            return;
        // Looks up the question on the current page, so the label always follows the pager.
        if (collectionMap.get(topicRsBean.getV().get(vpExamination.getCurrentItem()).getId()) != null) {
            tvExaminationCollection.setText("取消收藏");
        } else {
            tvExaminationCollection.setText("收藏");
        }
        MyLog.INSTANCE.Logd("updateCollectionView collectionMap data is " + new Gson().toJson(collectionMap));
    }

    private void shareQuestion() {
        topicRsBean.getV().get(vpExamination.getCurrentItem()).getId();
    }

    private void removeCollection() {
        Map<String, Object> data = new HashMap<>();
        data.put("collectionId", paperId);
        data.put("questionId", topicRsBean.getV().get(vpExamination.getCurrentItem()).getId());
        ServiceCreator.INSTANCE.create(QuestionApi.class)
                .delQuestionCollectionNotLogin(CommonEncryptionUtils.getEncryptionMap(data))
                .compose(RetrofitUtils.Companion.transformer())
                .subscribe(new Observer<String>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(String s) {
                        // After a successful remove, moves on so the removed question is left
                        // behind.
                        Toast.makeText(ExaminationActivity.this, "移除成功，下次进入不再展示该题目", Toast.LENGTH_SHORT).show();
                        next();
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        Toast.makeText(ExaminationActivity.this, "移除失败", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    private void removeError() {
        Map<String, Object> data = new HashMap<>();
        // Uses the wrongId passed in by the caller, not a value fetched here.
        data.put("wrongId", wrongId);
        data.put("questionId", topicRsBean.getV().get(vpExamination.getCurrentItem()).getId());
        ServiceCreator.INSTANCE.create(QuestionApi.class)
                .delUserWrongCollectionNotLogin(CommonEncryptionUtils.getEncryptionMap(data))
                .compose(RetrofitUtils.Companion.transformer())
                .subscribe(new Observer<String>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(String s) {
                        Toast.makeText(ExaminationActivity.this, "移除成功，下次进入不再展示该题目", Toast.LENGTH_SHORT).show();
                        next();

                    }

                    @Override
                    public void onError(Throwable e) {
                        // Unlike removeCollection, a failure here shows nothing to the user.
                        e.printStackTrace();
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    private void updateCollectionState(int itemId, int questionType) {
        // Presence in collectionMap decides the direction: present means remove, absent means add.
        if (collectionMap.get(itemId) != null) {
            Map<String, Object> data = new HashMap<>();
            // collectionId comes from getQuestionCollection; it exists only after the server has a
            // collection for this paper.
            data.put("collectionId", collectionId);
            data.put("questionId", itemId);
            ServiceCreator.INSTANCE.create(QuestionApi.class)
                    .delQuestionCollectionNotLogin(CommonEncryptionUtils.getEncryptionMap(data))
                    .compose(RetrofitUtils.Companion.transformer())
                    .subscribe(new Observer<String>() {
                        @Override
                        public void onSubscribe(Disposable d) {

                        }

                        @Override
                        public void onNext(String s) {
                            Toast.makeText(ExaminationActivity.this, "取消收藏成功", Toast.LENGTH_SHORT).show();
                            tvExaminationCollection.setEnabled(true);
                            collectionMap.remove(itemId);
                            updateCollectionView();
                        }

                        @Override
                        public void onError(Throwable e) {
                            Toast.makeText(ExaminationActivity.this, "取消收藏失败", Toast.LENGTH_SHORT).show();
                            tvExaminationCollection.setEnabled(true);
                        }

                        @Override
                        public void onComplete() {

                        }
                    });
        } else {
            Map<String, Object> data = new HashMap<>();

            // The chapter is read from the current page's question, the same question whose id was
            // passed as itemId.
            data.put("chapterId", topicRsBean.getV().get(vpExamination.getCurrentItem()).getChapterId());
            data.put("paperId", paperId);
            // Sent as id:type. For example, question 42 of type 2 becomes "42:2", which
            // getQuestionCollection later splits back on the colon.
            data.put("questionId", itemId + ":" + questionType);
            data.put("subCourseId", Zsb.Companion.getCourseId());
            ServiceCreator.INSTANCE.create(QuestionApi.class)
                    .saveQuestionCollectionNotLogin(CommonEncryptionUtils.getEncryptionMap(data))
                    .compose(RetrofitUtils.Companion.transformer())
                    .subscribe(new Observer<String>() {
                        @Override
                        public void onSubscribe(Disposable d) {

                        }

                        @Override
                        public void onNext(String s) {
                            Toast.makeText(ExaminationActivity.this, "收藏成功", Toast.LENGTH_SHORT).show();
                            tvExaminationCollection.setEnabled(true);
                            collectionMap.put(itemId, "true");
                            updateCollectionView();
                            // a first collect in this paper makes the collection: its id, which
                            // uncollecting sends, is read again
                            getQuestionCollection();
                        }

                        @Override
                        public void onError(Throwable e) {
                            Toast.makeText(ExaminationActivity.this, "收藏失败", Toast.LENGTH_SHORT).show();
                            tvExaminationCollection.setEnabled(true);
                        }

                        @Override
                        public void onComplete() {

                        }
                    });
        }
    }

    private void showAnswerSheetPop(){
        new XPopup.Builder(this)
                .asCustom(getAnswerSheetPop())
                .show();
    }

    private AnswerSheetPop getAnswerSheetPop(){
        // The popup is built once with the question list and then reused; later opens only refresh
        // it with the current hasPost.
        if (answerSheetPop == null) {
            answerSheetPop = new AnswerSheetPop(ExaminationActivity.this, topicRsBean.getV(), new AnswerSheetAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(View view, AnswerSheetLocalBean current) {
                    // Jumps to the chosen question only after the popup has finished dismissing.
                    answerSheetPop.dismissWith(() -> vpExamination.setCurrentItem(current.getPosition()));
                }
            }, new AnswerSheetPop.OnPostListener() {
                @Override
                public void onPost() {
                    // Scores the paper after the sheet closes, so the submit popup does not open
                    // over it.
                    answerSheetPop.dismissWith(new Runnable() {
                        @Override
                        public void run() {
                            showPostPop(getExaminationResult());
                        }
                    });
                }
            }, hasPost);
        } else {
            // Lets the reused sheet reflect a submit that happened after it was first built.
            answerSheetPop.refreshData(hasPost);
        }
        return answerSheetPop;
    }

    private void showPostPop(int result){
        new XPopup.Builder(this)
                .asCustom(new ExitExaminationPop(this, result, unDo, new ExitExaminationPop.OnClickListener() {
                    @Override
                    public void onLeftClick(int click) {
                        // Left button: code 1 closes the screen with result 2, and code 2 submits
                        // anyway.
                        switch (click) {
                            case 1:
                                activityFinish();
                                break;
                            case 2:
                                postPaper();
                                break;
                            default:
                                break;
                        }
                    }

                    @Override
                    public void onRightClick(int click) {
                        // Right button submits only for code 3.
                        switch (click) {
                            case 3:
                                postPaper();
                                break;
                            default:
                                break;
                        }
                    }
                }))
                .show();
    }
    /**
     * 获取考试结果
     */
    private int getExaminationResult(){
        String selectIds = "";
        String didIdsTemp = "";
        String answerCorrectSet = "";
        String didAnswerSet = "";
        String zhuGuanTi = "";

        String chapterId = "";

        // map is rebuilt from scratch on each call; postPaper reads whatever the last call left.
        map = new HashMap<>();
        didCount = 0;
        float cuoTiShu = 0.0F;
        // Every question goes into selectedQuestionIdSet, answered or not.
        for (TopicRsBean.VBean vBean : topicRsBean.getV()) {
            selectIds += vBean.getId() + ",";
            // A result of 0 marks an unanswered question, which is left out of every other list
            // and count.
            if (vBean.getAnswerResult() == 0)
                continue;
            didIdsTemp += vBean.getId() + ",";
            answerCorrectSet += vBean.getId() + ":" + vBean.getAnswer() + ",";
            // Only result 2 adds the question's score to the running total and puts it in a wrong
            // list. Type 5 goes to zhuguanti as a bare id; other types go to didAnswerSet as
            // id:answer:type.
            switch (vBean.getAnswerResult()) {
                case 2:
                    cuoTiShu += vBean.getScore();
                    if (vBean.getQuestionTypeId() != 5) {
                        didAnswerSet += vBean.getId() + ":" + vBean.getAnswer() + ":" + vBean.getQuestionTypeId() + ",";
                    } else {
                        zhuGuanTi += vBean.getId() + ",";
                    }
                    break;
                default:
                    break;
            }
            // This test always passes here, because result 0 was skipped above, so didCount counts
            // every answered question.
            if (vBean.getAnswerResult() != 0) {
                didCount++;
            }
            if (chapterId.isEmpty()) {
                chapterId = String.valueOf(vBean.getChapterId());
            }
        }
        //判断是否做过题
        if (didCount == 0) {
            // Result codes for ExitExaminationPop: 1 means nothing to submit, 2 means some
            // questions are still unanswered (unDo is set), 3 means every question has an answer.
            // The early return of 1 leaves map empty, because it was replaced above.
            return 1;
        }
        // Each list was built with a trailing comma, which is cut off when the list is not empty.
        if (!(selectIds == null || "".equals(selectIds))) {
            selectIds = selectIds.substring(0, selectIds.length() - 1);
        }
        if (!(didIdsTemp == null || "".equals(didIdsTemp))) {
            didIdsTemp = didIdsTemp.substring(0, didIdsTemp.length() - 1);
        }
        if (!(answerCorrectSet == null || "".equals(answerCorrectSet))) {
            answerCorrectSet = answerCorrectSet.substring(0, answerCorrectSet.length() - 1);
        }
        if (!(didAnswerSet == null || "".equals(didAnswerSet))) {
            didAnswerSet = didAnswerSet.substring(0, didAnswerSet.length() - 1);
        }
        if (!(zhuGuanTi == null || "".equals(zhuGuanTi))) {
            zhuGuanTi = zhuGuanTi.substring(0, zhuGuanTi.length() - 1);
        }
        // Elapsed milliseconds since initData, sent as usedTime.
        long l = System.currentTimeMillis();
        long time = l - beginTime;
        // The do-type comes from shared preferences and defaults to 1.
        int questionDoType = SharedUtil.INSTANCE.read("QUESTION_DO_TYPE",1);
        try {
            map.put("answerCorrectSet", answerCorrectSet);
            map.put("paperId", paperId);
            map.put("courseId", "491");
            map.put("didAnswerSet", didAnswerSet);
            map.put("didQuestionIdSet", didIdsTemp);
            map.put("doTypeId", String.valueOf(questionDoType));
            // The score is the answered count minus the summed score of result-2 questions. For
            // example, 4 answered with one result-2 question of score 1.5 gives "2.5".
            map.put("examScore", String.valueOf(didCount - cuoTiShu));
            map.put("isAutoNext", "1");
            map.put("isComplete", "true");
            map.put("selectedQuestionIdSet", selectIds);
            map.put("usedTime", String.valueOf(time));
            map.put("didCount", didCount + "");
            map.put("zhuguanti", zhuGuanTi);
            map.put("cuotishu", String.valueOf(cuoTiShu));
        } catch (Exception e) {
            e.printStackTrace();
        }

        // For example, 10 questions with 7 answered set unDo to 3 and return 2; with all 10
        // answered, it returns 3 and unDo keeps its old value.
        if (didCount == topicRsBean.getV().size()) {
            return 3;
        } else {
            unDo = topicRsBean.getV().size() - didCount;
            return 2;
        }
    }

    /**
     * 试卷考试结果提交到服务端
     */
    private void postPaper(){
        MyLog.INSTANCE.Logd("post paper map is " + new Gson().toJson(map));
        // Builds the submit body from the map left by the last getExaminationResult call, renaming
        // its keys to the ones the submit endpoint takes.
        Map mapData = new HashMap<>();
        try {
            mapData.put("chapterId", "" + topicRsBean.getV().get(0).getChapterId());
            mapData.put("didQuestionNum", map.get("didCount"));
            mapData.put("didWrongIds", map.get("didAnswerSet"));
            try {
                // Splitting an empty string yields one empty element, so a single element is
                // checked for emptiness. "" gives 0 and "7:A:1" gives 1. Type-5 questions are not
                // counted, since they never enter didAnswerSet.
                if (map.get("didAnswerSet").split(",").length <= 1) {
                    if (!"".equals(map.get("didAnswerSet"))) {
                        mapData.put("didWrongNum", "" + map.get("didAnswerSet").split(",").length);
                    } else {
                        mapData.put("didWrongNum", "0");
                    }

                } else {
                    mapData.put("didWrongNum", "" + map.get("didAnswerSet").split(",").length);
                }
            } catch (Exception e) {
                e.printStackTrace();
                // If didAnswerSet is missing, for example when map was built by an early return,
                // the split throws and the count falls back to 0.
                mapData.put("didWrongNum", "0");
            }
            mapData.put("obQuestionRecord", map.get("answerCorrectSet"));
            mapData.put("paperId", paperId);
            mapData.put("questionIds", map.get("selectedQuestionIdSet"));
            mapData.put("questionNum", "" + topicRsBean.getV().size());
            mapData.put("subCoruseId", Zsb.Companion.getCourseId());
            mapData.put("subQuestionRecord", map.get("zhuguanti"));

        } catch (Exception e) {
            e.printStackTrace();
        }
        MyLog.INSTANCE.Logd("post paper map2 is " + new Gson().toJson(mapData));
        // Unlike the collection requests, this body is sent as-is, without
        // CommonEncryptionUtils.getEncryptionMap.
        ServiceCreator.INSTANCE.create(QuestionApi.class)
                .saveSubmitFroAppPaperNoLogin(mapData)
                .compose(RetrofitUtils.Companion.transformer())
                .subscribe(new Observer<PostPaperDataBean>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(PostPaperDataBean response) {

                        Intent intent = new Intent(ExaminationActivity.this, ExamResultActivity.class);
                        intent.putExtra("DATA", response);
                        // Forwards questionsId only when the caller supplied it.
                        String questionIds =  getIntent().getStringExtra("questionsId");
                        if (questionIds != null) {
                            intent.putExtra("questionsId", questionIds);
                        }
                        MyLog.INSTANCE.Logd("PAPER_ID 333 is " +paperId);
                        // Time spent in seconds: the full allowance minus what was left.
                        intent.putExtra("time",(answerTime - remainTime));
                        // Converted back to minutes as a string, the form initData parses. For
                        // example, 5400 becomes "90".
                        intent.putExtra("ANSWER_TIME",""+(int) (answerTime / 60));
                        intent.putExtra("IS_EXAMINATION",isExamination);
                        intent.putExtra(Config.PAPER_ID,paperId);
                        // Request code 1 is what onActivityResult checks for.
                        startActivityForResult(intent, 1);

                    }

                    @Override
                    public void onError(Throwable e) {
                        Toast.makeText(ExaminationActivity.this, "交卷失败", Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    private void initContinueInfo(){
    }

    private void removeContinueInfo(){
        if (isExamination)
            ACacheUtils.getInstance().removeExaminationContinueInfo(paperId);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only result 2 from the result screen keeps this screen open, in review mode. Any other
        // return, including a missing Intent, closes it.
        if (requestCode == 1 && resultCode == 2 && data != null) {
            // Uses the RETURN extra, default false, so a result without it leaves the paper
            // unsubmitted.
            hasPost = data.getBooleanExtra("RETURN",false);
            if (countDownTimer != null)
                countDownTimer.stopTimer();
            if (isExamination) {
                tvExaminationDuration.setVisibility(View.GONE);
                tvExaminationAnalysis.setVisibility(View.VISIBLE);
            }
            tvExaminationAnalysis.setEnabled(false);
            tvExaminationPost.setVisibility(View.GONE);
            // Clearing exam mode stops continue-cache writes and removal, and makes
            // setAnswerResult advance only on result 1.
            isExamination = false;
            isCheckAnalysis = true;
            // Shows analysis on the current page; other pages pick it up through onPageSelected.
            fragments.get(vpExamination.getCurrentItem()).setAnalysisVisible();
        } else {
            // Finishing goes through activityFinish, so this screen also reports result 2 to its
            // caller.
            activityFinish();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void showErrorAndSuggestionPop(){
        new XPopup.Builder(ExaminationActivity.this)
                .asCustom(new ErrorAndSuggestionPop(ExaminationActivity.this,1, questionIds, paperId))
                .show();
    }

    public void setAnswerResult(int answerResult, boolean isAuto) {
        // Records only the result on the current page's question; the answer text and paging are
        // left as they are.
        topicRsBean.getV().get(vpExamination.getCurrentItem()).setAnswerResult(answerResult);
    }

    public void setAnswerResult(int answerResult, String answer){
        topicRsBean.getV().get(vpExamination.getCurrentItem()).setAnswerResult(answerResult);
        topicRsBean.getV().get(vpExamination.getCurrentItem()).setAnswer(answer);
        // In exam mode every answer moves on; in practice, only answers with result 1 move on, so
        // the user can see the analysis of any other.
        if (isExamination) {
            next();
        } else {
            if (answerResult == 1) {
                next();
            }
        }
    }

    public void next(){
        // The brace-less if guards the whole chain, so nothing is scheduled once the last page has
        // been reached.
        if (!isLastPager)
        Observable
                .timer(500, TimeUnit.MILLISECONDS)
                .subscribe(new Observer<Long>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(Long aLong) {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {
                        // Observable.timer completes off the main thread, so the page change is
                        // posted back to the UI thread after the 500 ms delay.
                        runOnUiThread(() -> vpExamination.setCurrentItem(vpExamination.getCurrentItem()+1));
                    }
                });
    }

    @Override
    public void onBackPressed() {
        // Same rule as the toolbar back button, but here the paper is scored first, so the popup
        // gets a real result code and map is up to date for a submit.
        if (hasPost || isWrongOrCollection || isFromSearch) {
            activityFinish();
        } else {
            showPostPop(getExaminationResult());
        }
    }

    private void activityFinish() {
        // Every exit through this method reports result 2 with an empty Intent to the caller.
        setResult(2,new Intent());
        finish();
    }
}
