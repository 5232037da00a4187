/*
 * Shows the score report after an exam. It reads a PostPaperDataBean and an elapsed time from the
 * launching intent, fills the report views, and posts an UpdataQuestionDataEvent so subscribers
 * reload question data. Both review buttons close the page with result code 2 and a RETURN flag.
 * The retake button fetches the question list again by the forwarded ids and replaces this page
 * with a new ExaminationActivity. initData runs in onCreate before any button can be tapped, so
 * paperId is already read when a retake launches the new exam.
 */
package com.belvibex.questionlibrary.ui.question

import android.content.Intent
import android.os.Bundle

import com.belvibex.questionlibrary.R
import com.belvibex.questionlibrary.api.QuestionApi
import com.belvibex.questionlibrary.ui.copyDoExercise.Config
import com.belvibex.questionlibrary.ui.copyDoExercise.ExaminationActivity
import com.belvibex.questionlibrary.ui.copyDoExercise.TopicRsBean
import com.belvibex.questionlibrary.ui.question.model.PostPaperDataBean
import com.belvibex.runtimelibrary.BaseActivity
import com.belvibex.runtimelibrary.common.network.ServiceCreator
import com.belvibex.runtimelibrary.event.UpdataQuestionDataEvent
import com.belvibex.runtimelibrary.util.MyLog
import com.google.gson.Gson

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.activity_exam_result.*

import md5.CommonEncryptionUtils

import org.greenrobot.eventbus.EventBus

/**
 * ================================================
 * 描　　述：考试结果页
 * ================================================
 */
class ExamResultActivity : BaseActivity(){
    /**
     * Assigned from the "DATA" extra in onCreate; a missing or differently typed extra makes that
     * cast throw.
     */
    private lateinit var postPaperDataBean: PostPaperDataBean
    private var paperId: String? = ""
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_exam_result)
        initData()
        // The "time" extra is treated as whole seconds and truncated to Int. A missing extra
        // defaults to 0, which shows as "0" rather than "00:00:00".
        val time = intent.getLongExtra("time", 0L)
        val duration = time.toInt()
        try {
            if (duration == 0) {
                tv_report_duration.text = "0"
            } else {
                tv_report_duration.text = time.toInt().time()
            }
        }catch (e : Exception){
            e.printStackTrace()
        }

        postPaperDataBean = intent.getSerializableExtra("DATA") as PostPaperDataBean
        MyLog.Logd("postPaperDataBean.correctRate is "+postPaperDataBean.correctRate)
        //正确率
        tv_report_accuracy.text = "${postPaperDataBean.correctRate}"
        //做错数
        tv_report_wrong_num.text = "${postPaperDataBean.didWrongNum}"
        //已做题数
        tv_report_answer_count.text = "${postPaperDataBean.didQuestionNum}"
        //做错-已做
        tv_report_wrong_and_undo.text = "做错${postPaperDataBean.didWrongNum}题，已做${postPaperDataBean.didQuestionNum}题"
        //通知更新题目数据
        EventBus.getDefault().post(UpdataQuestionDataEvent())
        //建议
        tv_report_suggestion.text = postPaperDataBean.commentary

        // Both review buttons return the same result (code 2, RETURN = true), so the caller cannot
        // tell which one was tapped.
        rtv_report_check_answer.setOnClickListener {
            val intent = Intent()
            intent.putExtra("RETURN", true)
            setResult(2, intent)
            finish()
        }

        rl_report_check_wrong.setOnClickListener {
            val intent = Intent()
            intent.putExtra("RETURN", true)
            setResult(2, intent)
            finish()
        }

        // Inside this lambda `intent` is the activity's own intent. When it carries no
        // questionsId, the tap does nothing.
        rl_report_examination_again.setOnClickListener {
            val questionsId = intent.getStringExtra("questionsId")
            if (questionsId != null) {
                getQuestionListInfo(questionsId)
            }
        }
    }
    private fun initData(){
        // toString() turns a missing extra into the text "null", which is then forwarded as the
        // paper id on a retake.
        paperId = intent.getStringExtra(Config.PAPER_ID).toString()
        MyLog.Logd("PAPER_ID 444 is $paperId")
    }
    // 秒数格式化为 HH:mm:ss
    private fun Int.time(): String {
        val timeBuffer = StringBuffer()
        var h = this / 3600
        timeBuffer.append(if (h < 10) "0$h:" else "$h:")
        h = this % 3600
        var m = h / 60
        timeBuffer.append(if (m < 10) "0$m:" else "$m:")
        m = h % 60
        timeBuffer.append(if (m < 10) "0$m" else "$m")
        return timeBuffer.toString()
    }
    /**
     * Fetches the same questions again and reopens the exam with the same paper id, question ids,
     * answer time and mode. On error it only logs, so the page stays open.
     */
    private fun getQuestionListInfo(questionsId: String){
        // Only questionIds is sent, and the parameters pass through
        // CommonEncryptionUtils.getEncryptionMap before the call.
        val map = mutableMapOf<String, Any>()
        map["questionIds"] = questionsId
        val apiService = ServiceCreator.create(QuestionApi::class.java)
        val encryptionMap = CommonEncryptionUtils.getEncryptionMap(map)
        // The request runs on the io scheduler and results arrive on the main thread, so onNext
        // can start an activity directly.
        apiService.getQuestionListByIdsNoLogin(encryptionMap)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : io.reactivex.Observer<TopicRsBean> {
                override fun onSubscribe(d: Disposable) {
                    MyLog.Logd("getQuestionListByIdsNoLogin onSubscribe")
                }

                override fun onNext(t: TopicRsBean) {
                    MyLog.Logd("getQuestionListByIdsNoLogin onNext is ${Gson().toJson(t)}")
                    MyLog.Logd("getQuestionListByIdsNoLogin onNext data size is ${t.v.size}")
                    val intent = Intent(this@ExamResultActivity, ExaminationActivity::class.java)
                    intent.putExtra("DATA", t)
                    MyLog.Logd("PAPER_ID 111 is $paperId")
                    intent.putExtra(Config.PAPER_ID, paperId)
                    intent.putExtra("questionsId", questionsId)
                    intent.putExtra("ANSWER_TIME",this@ExamResultActivity.intent.getStringExtra("ANSWER_TIME"))
                    intent.putExtra("IS_EXAMINATION",this@ExamResultActivity.intent.getBooleanExtra("IS_EXAMINATION",false))
                    startActivity(intent)
                    // finish() after startActivity replaces this report with the new exam instead
                    // of stacking it.
                    finish()
                }

                override fun onError(e: Throwable) {
                    MyLog.Logd("getQuestionListByIdsNoLogin onError is $e")
                }

                override fun onComplete() {
                    MyLog.Logd("getQuestionListByIdsNoLogin onComplete")
                }

            })
    }

}
