/*
 * Shows one of five paper lists chosen by the injected type code (1 to 5). The type picks the
 * toolbar title, the request that initData sends, and what a row tap does. Each onStart clears the
 * shared questionList, checks connectivity and sends one request. The matching changeData function
 * turns every response bean into a QuestionListLocalDataBean whose questionIds is a comma-joined
 * id string, appends it to the list the adapter was built on, and notifies the adapter. Tapping a
 * row in types 1 and 3 loads the questions by those ids and opens ExaminationActivity, while types
 * 2, 4 and 5 route to an exam-type screen with the row bean.
 */
package com.belvibex.questionlibrary.ui.question

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.belvibex.eduol.wxapi.WXPayClient
import com.belvibex.questionlibrary.R
import com.belvibex.questionlibrary.api.QuestionApi
import com.belvibex.questionlibrary.model.RecordWorkDataBean
import com.belvibex.questionlibrary.model.RecordWorkkDataBean
import com.belvibex.questionlibrary.model.WrongQuestionDataBean
import com.belvibex.questionlibrary.ui.copyDoExercise.Config
import com.belvibex.questionlibrary.ui.copyDoExercise.ExaminationActivity
import com.belvibex.questionlibrary.ui.copyDoExercise.TopicRsBean
import com.belvibex.questionlibrary.ui.question.adapter.QuestionListRecyclerViewAdapter
import com.belvibex.questionlibrary.ui.question.model.CollectionQuestionListsDataBean
import com.belvibex.questionlibrary.ui.question.model.QuestionListLocalDataBean
import com.belvibex.questionlibrary.ui.question.model.YearQuestionListsDataBean
import com.belvibex.runtimelibrary.BaseActivity
import com.belvibex.runtimelibrary.Zsb
import com.belvibex.runtimelibrary.common.OnItemViewClickListener
import com.belvibex.runtimelibrary.common.network.RetrofitUtils
import com.belvibex.runtimelibrary.common.network.ServiceCreator
import com.belvibex.runtimelibrary.event.GoMianActicityFragmentEvent
import com.belvibex.runtimelibrary.util.MyLog
import com.belvibex.runtimelibrary.widget.CustomToolBar
import com.google.gson.Gson
import com.quxianggif.core.util.NetworkUtil
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import md5.CommonEncryptionUtils
import org.greenrobot.eventbus.EventBus

/**
 * 问题列表页面
 * 我的记录\我的错题\我的收藏
 */
@Route(path = "/questionlibrary/questionlistsactivity")
class QuestionListsActivity : BaseActivity() {

    @kotlin.jvm.JvmField
    var type: Int = 0

    /**
     * Created once in initView around questionList; every changeData function mutates that same
     * list and then calls notifyDataSetChanged on this adapter.
     */
    private lateinit var questionListRecyclerViewAdapter: QuestionListRecyclerViewAdapter


    /**
     * Backing rows for the adapter, cleared at the start of each initData after the connectivity
     * check and filled only by the changeData functions.
     */
    private var questionList = arrayListOf<QuestionListLocalDataBean>()
    /**
     * Sent as the page parameter of the record request and read nowhere else in this class.
     */
    private var page: Int = 0
    private var questionIds = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_collection_question)
        // Sets up the title, adapter and RecyclerView only once; loading is left to onStart, so it
        // runs again each time the screen becomes visible, for example after coming back from
        // ExaminationActivity.
        initView()
    }

    override fun onStart() {
        super.onStart()
        // Runs on every start, not just the first, so the list is fetched again each time.
        initData()
    }

    private fun initView() {
        val toolbarConstraintLayout = findViewById<CustomToolBar>(R.id.toolbarConstraintLayout)
        // A type code outside 1 to 5 leaves the title unchanged and, further down, sends no
        // request and opens nothing on a row tap.
        when (type) {
            1 -> {
                toolbarConstraintLayout.setCustomTitle("我的收藏")
            }
            2 -> {
                toolbarConstraintLayout.setCustomTitle("我的记录")
            }
            3 -> {
                toolbarConstraintLayout.setCustomTitle("我的错题")
            }
            4 -> toolbarConstraintLayout.setCustomTitle("历年真题")
            5 -> toolbarConstraintLayout.setCustomTitle("模拟试题")
        }

        // The two-argument callback handles a row tap. Types 1 and 3 fetch questions by the row's
        // id string and forward mode 1 or 2 as TYPE_ERROR_OR_COLLECTION, and type 3 also passes
        // the row's wrongId. Types 2, 4 and 5 navigate to the exam-type route with paperId and the
        // whole bean as a Serializable.
        questionListRecyclerViewAdapter = QuestionListRecyclerViewAdapter(this, questionList, type, object : OnItemViewClickListener<QuestionListLocalDataBean> {
            override fun onItemViewClick(position: Int, data: QuestionListLocalDataBean) {
                questionIds = data.questionIds
                when (type) {
                    1 -> {
                        getQuestionListInfo(data.questionIds, data.paperId.toString(), 1)
                    }
                    2 -> {
                        ARouter.getInstance().build("/questionlibrary/examtypeactivity")
                                .withInt("paperId", data.paperId)
                                .withSerializable("data", data)
                                .navigation()
                    }
                    3 -> {
                        getQuestionListInfo(data.questionIds, data.paperId.toString(), 2, data.wrongId)
                    }
                    4 -> {
                        ARouter.getInstance().build("/questionlibrary/examtypeactivity")
                                .withInt("paperId", data.paperId)
                                .withSerializable("data", data)
                                .navigation()
                    }
                    5 -> {
                        ARouter.getInstance().build("/questionlibrary/examtypeactivity")
                                .withInt("paperId", data.paperId)
                                .withSerializable("data", data)
                                .navigation()
                    }
                }
            }

            // The position-only callback leaves this screen: it opens the main activity route,
            // posts a GoMianActicityFragmentEvent with 2 and finishes this activity.
            override fun onItemViewClick(position: Int) {
                ARouter.getInstance().build("/applibrary/mainactivity").navigation()
                EventBus.getDefault().post(GoMianActicityFragmentEvent(2))
                finish()
            }
        })
        val questionAboutRecyclerView = findViewById<RecyclerView>(R.id.questionAboutRecyclerView)
        questionAboutRecyclerView.adapter = questionListRecyclerViewAdapter
        questionAboutRecyclerView.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
    }

    private fun initData() {

        // A status of 0 shows the bad-network view, whose retry click calls initData again, and
        // returns before the list is cleared, so the rows already shown stay as they are.
        if (NetworkUtil.getConnectivityStatus() == 0) {
            showBadNetworkView(View.OnClickListener {
                initData()
            })
            return

        }
        hideBadNetworkView()
        // Cleared before the request so that each fetch from onStart replaces the previous rows
        // instead of appending to them.
        questionList.clear()
        when (type) {
            1 -> {
                getCollectionQuestionLists()
            }
            2 -> {
                getRecordQuestionLists()
            }
            3 -> {
                getWrongQuestionLists()
            }
            // Types 4 and 5 share one request and differ only in the PaperTypeId value sent.
            4 -> {
                getYearOrSimulateQuestionLists(4)
            }
            5 -> {
                getYearOrSimulateQuestionLists(1)
            }
        }

        // The listener is set again on every successful initData, replacing the previous one;
        // every tap opens the mini program path through WXPayClient whatever the type.
        findViewById<ImageView>(R.id.vipImage).setOnClickListener {
            when (type) {
                4 -> {

                }
            }

            WXPayClient.showMiniProgram(this, "/pages/home/gongzhong/page")
        }
    }

    /**
     * 获取收藏题库列表
     */
    private fun getCollectionQuestionLists() {
        // Only the course id is sent; as in the other list requests, the map goes through
        // CommonEncryptionUtils.getEncryptionMap and the stream through RetrofitUtils.transformer.
        val queryData = mutableMapOf<String, Any>()
        queryData["subcourseId"] = Zsb.courseId.toString()
        ServiceCreator.create(QuestionApi::class.java)
                .getQuestionCollectionListNotLogin(CommonEncryptionUtils.getEncryptionMap(queryData))
                .compose(RetrofitUtils.transformer())
                .subscribe(object : Observer<ArrayList<CollectionQuestionListsDataBean>> {
                    override fun onComplete() {
                        MyLog.Logd("getQuestionCollectionListNotLogin onComplete")
                    }

                    override fun onSubscribe(d: Disposable) {
                        MyLog.Logd("getQuestionCollectionListNotLogin onSubscribe")
                    }

                    // Appends the converted rows and hides the empty view, while onError shows the
                    // no-data view and leaves the list cleared.
                    override fun onNext(t: ArrayList<CollectionQuestionListsDataBean>) {
                        MyLog.Logd("getQuestionCollectionListNotLogin onNext is " + Gson().toJson(t))
                        changeData1(t)
                        hideNoContentView()
                    }

                    override fun onError(e: Throwable) {
                        MyLog.Logd("getQuestionCollectionListNotLogin onError is " + Gson().toJson(e))
                        showNoContentView("暂无数据")
                    }
                })
    }

    /**
     * 获取记录题库列表
     */
    private fun getRecordQuestionLists() {
        val queryData = mutableMapOf<String, Any>()
        // page is sent as text, together with a fixed row count of 100.
        queryData["page"] = page.toString()
        queryData["rows"] = "100"
        queryData["subcourseId"] = Zsb.courseId.toString()
        ServiceCreator.create(QuestionApi::class.java)
                .getDidByUserIdDataNoLogin(CommonEncryptionUtils.getEncryptionMap(queryData))
                .compose(RetrofitUtils.transformer())
                .subscribe(object : Observer<RecordWorkkDataBean> {
                    override fun onComplete() {
                        MyLog.Logd("getDidByUserIdDataNoLogin onComplete")
                    }

                    override fun onSubscribe(d: Disposable) {
                        MyLog.Logd("getDidByUserIdDataNoLogin onSubscribe")
                    }

                    override fun onNext(t: RecordWorkkDataBean) {
                        MyLog.Logd("getDidByUserIdDataNoLogin onNext is " + Gson().toJson(t))
                        // Only the rows field of the response is converted into list rows.
                        changeData2(t.rows)
                        hideNoContentView()
                    }

                    override fun onError(e: Throwable) {
                        MyLog.Logd("getDidByUserIdDataNoLogin onError is " + Gson().toJson(e))
                        showNoContentView("暂无数据")
                    }
                })
    }

    /**
     * 获取错题题库列表
     */
    private fun getWrongQuestionLists() {
        val queryData = mutableMapOf<String, Any>()
        queryData["subcourseId"] = Zsb.courseId.toString()
        ServiceCreator.create(QuestionApi::class.java)
                .getWrongDataNotLogin(CommonEncryptionUtils.getEncryptionMap(queryData))
                .compose(RetrofitUtils.transformer())
                .subscribe(object : Observer<ArrayList<WrongQuestionDataBean>> {
                    override fun onComplete() {
                        MyLog.Logd("getWrongDataNotLogin onComplete")
                    }

                    override fun onSubscribe(d: Disposable) {
                        MyLog.Logd("getWrongDataNotLogin onSubscribe")
                    }

                    override fun onNext(t: ArrayList<WrongQuestionDataBean>) {
                        MyLog.Logd("getWrongDataNotLogin onNext is " + Gson().toJson(t))
                        // Converted rows are appended the same way as in the other list requests.
                        changeData3(t)
                        hideNoContentView()
                    }

                    override fun onError(e: Throwable) {
                        MyLog.Logd("getWrongDataNotLogin onError is " + Gson().toJson(e))
                        showNoContentView("暂无数据")
                    }
                })
    }

    /**
     * 获取历年真题或模拟考试题库列表
     */
    private fun getYearOrSimulateQuestionLists(paperTypeId: Int) {
        val queryData = mutableMapOf<String, Any>()
        // The caller supplies the paper type: 4 for list type 4 and 1 for list type 5.
        queryData["PaperTypeId"] = paperTypeId.toString()
        // courseId goes through toInt before being turned into text, unlike the other requests,
        // which stringify it directly.
        queryData["subCourseId"] = Zsb.courseId.toInt().toString()
        ServiceCreator.create(QuestionApi::class.java)
                .getPaperQuestionIdTypesForAppNoLogin(CommonEncryptionUtils.getEncryptionMap(queryData))
                .compose(RetrofitUtils.transformer())
                .subscribe(object : Observer<YearQuestionListsDataBean> {
                    override fun onComplete() {
                        MyLog.Logd("getYearOrSimulateQuestionLists onComplete")
                    }

                    override fun onSubscribe(d: Disposable) {
                        MyLog.Logd("getYearOrSimulateQuestionLists onSubscribe")
                    }

                    override fun onNext(t: YearQuestionListsDataBean) {
                        MyLog.Logd("getYearOrSimulateQuestionLists onNext is " + Gson().toJson(t))
                        changeData4(t)
                        // questionList was cleared in initData, so its size is the number of
                        // papers changeData4 just added, and zero papers shows the no-data view.
                        if (questionList.size>0) {
                            hideNoContentView()
                        } else {
                            showNoContentView("暂无数据")
                        }
                    }

                    override fun onError(e: Throwable) {
                        MyLog.Logd("getYearOrSimulateQuestionLists     onError is " + Gson().toJson(e))
                        showNoContentView("暂无数据")
                    }
                })
    }

    /**
     * Splits each questionWrongIds on commas and keeps the text before the first colon of each
     * piece. Example: "12:a,34:b," gives "12:a", "34:b" and an empty piece; the empty one is
     * skipped, ss grows to "12,34," and is trimmed to "12,34", and i ends at 2.
     */
    private fun changeData1(t: java.util.ArrayList<CollectionQuestionListsDataBean>) {
        t.forEach { bean ->
            var ss = ""
            var i = 0
            bean.questionWrongIds.split(",").forEach s@{
                try {
                    // Empty pieces, such as the one after a trailing comma, are skipped and not
                    // counted in i.
                    if (it.isEmpty()) return@s
                    ss += it.split(":")[0] + ","
                    i++
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            // Drops the trailing comma left by the loop; ss stays empty when every piece was
            // empty.
            if (ss.endsWith(",")) {
                ss = ss.substring(0, ss.length - 1)
            }
            // The row's count is i, the number of kept entries, not a count taken from the server.
            questionList.add(QuestionListLocalDataBean(bean.paperName, i, bean.paperId, ss))
        }
        questionListRecyclerViewAdapter.notifyDataSetChanged()
    }

    /**
     * Extracts ids from questionIds the same way as changeData1, but the row count is the bean's
     * commentedCount, the row id is the record's own id, and createTime is carried along.
     */
    private fun changeData2(t: ArrayList<RecordWorkDataBean>) {
        t.forEach { bean ->
            var ss = ""
            bean.questionIds.split(",").forEach s@{
                try {
                    if (it.isEmpty()) return@s
                    ss += it.split(":")[0] + ","
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            if (ss.endsWith(",")) {
                ss = ss.substring(0, ss.length - 1)
            }
            questionList.add(QuestionListLocalDataBean(bean.paperName, bean.commentedCount, bean.id, ss, bean.createTime))
        }


        questionListRecyclerViewAdapter.notifyDataSetChanged()
    }

    /**
     * Extracts ids from questionWrongIds the same way; the row count is sentenceCount, and the
     * record id goes into wrongId, which the type 3 tap forwards.
     */
    private fun changeData3(t: ArrayList<WrongQuestionDataBean>) {
        t.forEach { bean ->
            var ss = ""
            bean.questionWrongIds.split(",").forEach s@{
                try {
                    if (it.isEmpty()) return@s
                    ss += it.split(":")[0] + ","
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            // Any non-empty ss here ends with a comma, so removing its last character matches the
            // endsWith check in the other converters.
            if (ss.length > 0) {
                ss = ss.substring(0, ss.length - 1)
            }
            questionList.add(QuestionListLocalDataBean(bean.paperName, bean.sentenceCount, bean.paperId, ss, bean.createTime, wrongId = bean.id))
        }


        questionListRecyclerViewAdapter.notifyDataSetChanged()
    }

    /**
     * Joins element 0 of each questionIdTypes entry with commas and puts no separator after the
     * last index. Example: entries [7,1] and [9,2] give "7,9". The row count is the number of
     * entries.
     */
    private fun changeData4(t: YearQuestionListsDataBean) {
        t.papers.forEach { bean ->
            var ss = ""
            bean.questionIdTypes.forEachIndexed { index, int ->
                ss += if (index == bean.questionIdTypes.lastIndex) {
                    int[0]
                } else {
                    int[0].toString() + ","
                }

            }

            // The paper id is passed both as a number and as text, along with answerTime,
            // passingScore, commentedCount and state, inside the bean that types 4 and 5 hand to
            // the exam-type route.
            questionList.add(QuestionListLocalDataBean(bean.paper.paperName, bean.questionIdTypes.size, bean.paper.id, ss, bean.paper.answerTime.toLong(), bean.paper.passingScore, bean.paper.commentedCount, bean.paper.id.toString(), bean.paper.state))
        }
        MyLog.Logd("questionListRecyclerViewAdapter data is " + Gson().toJson(questionList))

        questionListRecyclerViewAdapter.notifyDataSetChanged()
    }

    /**
     * Fetches the full questions for a comma-joined id string and opens ExaminationActivity with
     * them, using request code 1. type is forwarded as TYPE_ERROR_OR_COLLECTION (1 from the
     * collection list, 2 from the wrong list), and wrongId keeps its literal default when the
     * caller omits it, as the collection tap does.
     */
    private fun getQuestionListInfo(questionIds: String, paperId: String, type: Int, wrongId: String? = "wrongId") {
        MyLog.Logd("questionIds is " + questionIds)
        val queryData = mutableMapOf<String, Any>()
        queryData["questionIds"] = questionIds.toString()
        ServiceCreator.create(QuestionApi::class.java)
                .getQuestionListByIdsNoLogin(CommonEncryptionUtils.getEncryptionMap(queryData))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Observer<TopicRsBean> {
                    override fun onComplete() {
                        MyLog.Logd("getQuestionListByIdsNoLogin onComplete")
                    }

                    override fun onSubscribe(d: Disposable) {
                        MyLog.Logd("getQuestionListByIdsNoLogin onSubscribe")
                    }

                    override fun onNext(t: TopicRsBean) {
                        MyLog.Logd("getQuestionListByIdsNoLogin onNext is " + Gson().toJson(t))
                        val intent = Intent(this@QuestionListsActivity, ExaminationActivity::class.java)
                        // The response bean is passed whole as the DATA extra, alongside the paper
                        // id under Config.PAPER_ID and the original id string as questionsId.
                        intent.putExtra("DATA", t)
                        intent.putExtra(Config.PAPER_ID, paperId)
                        intent.putExtra("IS_EXAMINATION", false)
                        intent.putExtra("IS_WRONG_OR_COLLECTION", true)
                        intent.putExtra("TYPE_ERROR_OR_COLLECTION", type)
                        intent.putExtra("wrongId", wrongId)
                        intent.putExtra("questionsId", questionIds)
                        this@QuestionListsActivity.startActivityForResult(intent, 1)
                    }

                    // Failures are only logged: no view changes and nothing is opened.
                    override fun onError(e: Throwable) {
                        MyLog.Logd("getQuestionListByIdsNoLogin onError is " + Gson().toJson(e))
                    }

                })
    }

}
