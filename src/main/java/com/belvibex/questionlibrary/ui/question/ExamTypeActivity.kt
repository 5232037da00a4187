/*
 * Shows one paper's details and lets the user start it as practice or as a simulated exam.
 * onCreate wires both buttons, then requests the paper by data.paperId; its reply fills the views
 * and sets answerTime. Either button then requests the questions by data.questionIds and opens
 * ExaminationActivity for result, passing the paper id, the ids, the answer time and an
 * IS_EXAMINATION flag. The buttons work before the paper reply arrives, and in that case
 * answerTime is still 0.
 */
package com.belvibex.questionlibrary.ui.question

import android.content.Intent
import android.os.Bundle

import com.alibaba.android.arouter.facade.annotation.Autowired
import com.belvibex.questionlibrary.R
import com.belvibex.questionlibrary.api.QuestionApi
import com.belvibex.questionlibrary.model.PaperInfoDataBean
import com.belvibex.questionlibrary.ui.copyDoExercise.Config
import com.belvibex.questionlibrary.ui.copyDoExercise.ExaminationActivity
import com.belvibex.questionlibrary.ui.copyDoExercise.TopicRsBean
import com.belvibex.questionlibrary.ui.question.model.QuestionListLocalDataBean
import com.belvibex.runtimelibrary.BaseActivity
import com.belvibex.runtimelibrary.common.network.RetrofitUtils
import com.belvibex.runtimelibrary.common.network.ServiceCreator
import com.belvibex.runtimelibrary.util.MyLog
import com.google.gson.Gson

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.activity_exam_type.*

import md5.CommonEncryptionUtils

class ExamTypeActivity: BaseActivity() {
    /**
     * Replaced by the injector's inject(), which reads the "data" extra; until then it holds an
     * empty bean.
     */
    @Autowired
    @JvmField
    var data: QuestionListLocalDataBean = QuestionListLocalDataBean()
    /**
     * Set only from the paper reply. It stays 0 if that request fails and is then sent to the exam
     * as the string "0".
     */
    private var answerTime = 0
    /**
     * Collects the question-list subscriptions so onDestroy can cancel one still in flight, which
     * keeps its reply from opening an exam after this page is gone.
     */
    private val questionDisposables = CompositeDisposable()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_exam_type)
        // initView runs first, so the buttons respond before the paper info has loaded.
        initView()
        initData()
    }

    override fun onDestroy() {
        questionDisposables.dispose()
        super.onDestroy()
    }

    private fun initView(){
        practiceExamTextView.setOnClickListener {
            getQuestionListInfo(false)
        }
        simulateExamTextView.setOnClickListener {
            getQuestionListInfo(true)
        }
        MyLog.Logd("ExamTypeActivity init data is ${Gson().toJson(data)}")
    }
    private fun setData(t: QuestionListLocalDataBean) {
        examTitleTextView.text = t.questionTitle
        examPeopleNumTextView.text = t.commentedCount.toString()
        examTimeTextView.text = t.answerTime.toString()
        passGradeTextView.text = t.passingScore.toString()
    }
    /**
     * Besides filling the views, this overload is the only place answerTime is set.
     */
    private fun setData(t: PaperInfoDataBean) {
        examTitleTextView.text = t.paper.paperName
        examPeopleNumTextView.text = t.paper.didUserCount.toString()
        examTimeTextView.text = t.paper.answerTime.toString()
        passGradeTextView.text = t.paper.passingScore.toString()
        answerTime = t.paper.answerTime
    }

    private fun initData() {
        val map = mutableMapOf<String, Any>()
        // toString() sends the text "null" when the bean has no paper id.
        map["paperId"] = data.paperId.toString()
        val apiService = ServiceCreator.create(QuestionApi::class.java)
        val encryptionMap = CommonEncryptionUtils.getEncryptionMap(map)
        // Threading for this call comes from RetrofitUtils.transformer(), whereas the
        // question-list request below sets its io and main schedulers itself.
        apiService.getPaperById(encryptionMap)
            .compose(RetrofitUtils.transformer())
            .subscribe(object : io.reactivex.Observer<PaperInfoDataBean> {
                override fun onSubscribe(d: Disposable) {
                    MyLog.Logd("getPaperById onSubscribe")
                }

                override fun onNext(t: PaperInfoDataBean) {
                    MyLog.Logd("getPaperById onNext is ${Gson().toJson(t)}")
                    setData(t)
                }

                // Only logs, leaving the views at their layout values and answerTime at 0.
                override fun onError(e: Throwable) {
                    MyLog.Logd("getPaperById onError is ${Gson().toJson(e)}")
                }

                override fun onComplete() {
                    MyLog.Logd("getPaperById onComplete")
                }

            })
    }

    /**
     * isExamination is false for the practice button and true for the simulated one, and is passed
     * on unchanged.
     */
    private fun getQuestionListInfo(isExamination : Boolean){
        val map = mutableMapOf<String, Any>()
        map["questionIds"] = data.questionIds.toString()
        val apiService = ServiceCreator.create(QuestionApi::class.java)
        val encryptionMap = CommonEncryptionUtils.getEncryptionMap(map)
        apiService.getQuestionListByIdsNoLogin(encryptionMap)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : io.reactivex.Observer<TopicRsBean> {
                override fun onSubscribe(d: Disposable) {
                    MyLog.Logd("getQuestionListByIdsNoLogin onSubscribe")
                    questionDisposables.add(d)
                }

                override fun onNext(t: TopicRsBean) {
                    MyLog.Logd("getQuestionListByIdsNoLogin onNext is ${Gson().toJson(t)}")
                    MyLog.Logd("getQuestionListByIdsNoLogin onNext data size is ${t.v.size}")
                    val intent = Intent(this@ExamTypeActivity, ExaminationActivity::class.java)
                    // These keys match the ones ExamResultActivity reads from its own intent to
                    // rebuild this launch on a retake.
                    intent.putExtra("questionsId", data.questionIds)
                    intent.putExtra("DATA", t)
                    intent.putExtra(Config.PAPER_ID, data.paperId.toString())
                    intent.putExtra("ANSWER_TIME", answerTime.toString())
                    intent.putExtra("IS_EXAMINATION",isExamination)
                    // Started for result with request code 1, and this page stays open underneath.
                    startActivityForResult(intent, 1)

                }

                // Only logs; no exam opens and the tap can be repeated.
                override fun onError(e: Throwable) {
                    MyLog.Logd("getQuestionListByIdsNoLogin onError is $e")
                }

                override fun onComplete() {
                    MyLog.Logd("getQuestionListByIdsNoLogin onComplete")
                }

            })
    }

}
