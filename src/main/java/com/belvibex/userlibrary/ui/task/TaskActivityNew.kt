/*
 * Shows the user's sign-in streak, credit balance and two task lists, and sends task taps on to
 * other screens. On creation it starts the sign-in request, whose Int result is shown as today's
 * credits in a popup. It then wires four adapters to their lists and starts three loads: the task
 * bundle, the sign-in calendar and the credit balance. Each response replaces a list or field and
 * then refreshes the matching adapter or view. The sign-in and load subscriptions are added to one
 * CompositeDisposable that is disposed in onDestroy, and a TaskEvent of type 1 repeats the three
 * loads without signing in again.
 */
package com.belvibex.userlibrary.ui.task

import android.os.Bundle
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.alibaba.android.arouter.launcher.ARouter
import com.belvibex.eduol.wxapi.WXPayClient
import com.belvibex.runtimelibrary.BaseActivity
import com.belvibex.runtimelibrary.Zsb
import com.belvibex.runtimelibrary.common.OnItemViewClickListener
import com.belvibex.runtimelibrary.common.network.RetrofitUtils
import com.belvibex.runtimelibrary.common.network.ServiceCreator
import com.belvibex.runtimelibrary.event.GoMianActicityFragmentEvent
import com.belvibex.runtimelibrary.event.GoMyCourseFragmentEvent
import com.belvibex.runtimelibrary.event.MessageEvent
import com.belvibex.runtimelibrary.event.TaskEvent
import com.belvibex.runtimelibrary.event.UploadUserInfoEvent
import com.belvibex.runtimelibrary.model.FollwersRow
import com.belvibex.runtimelibrary.ui.login.LoginUtil
import com.belvibex.runtimelibrary.util.MyLog
import com.belvibex.runtimelibrary.util.showToastOnUiThread
import com.belvibex.runtimelibrary.widget.CustomToolBar
import com.belvibex.userlibrary.R
import com.belvibex.userlibrary.api.UserApi
import com.belvibex.userlibrary.ui.task.adapter.TaskNewAdapter
import com.belvibex.userlibrary.ui.task.adapter.TaskSignAdapter
import com.belvibex.userlibrary.ui.task.adapter.TaskSignDayAdapter
import com.belvibex.userlibrary.ui.task.model.DayTask
import com.belvibex.userlibrary.ui.task.model.SignDay
import com.belvibex.userlibrary.ui.task.model.TaskDataBean
import com.belvibex.userlibrary.ui.userpage.UserSignPop
import com.google.gson.Gson
import com.lxj.xpopup.XPopup

import io.reactivex.Observer
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

import md5.CommonEncryptionUtils

import org.greenrobot.eventbus.EventBus

/**
 * State is split between the once-task list (dataNewList shown by newTaskAdapter) and the daily
 * list (dataList shown by taskAdapter); refresh picks one of them by type 1 versus any other type.
 */
class TaskActivityNew : BaseActivity() {
    private lateinit var taskAdapter : TaskNewAdapter
    private lateinit var newTaskAdapter : TaskNewAdapter
    private lateinit var taskSign: TaskSignAdapter
    private lateinit var taskSignDay: TaskSignDayAdapter

    /**
     * Starts empty and is replaced in chang by the response's dayTask list, after which
     * taskAdapter is pointed at the new list object.
     */
    private var dataList: ArrayList<DayTask>? = ArrayList()
    /**
     * Same as dataList but for the response's onceTask list, which is shown by newTaskAdapter and
     * updated by bindWX through refresh type 1.
     */
    private var dataNewList: ArrayList<DayTask>? = ArrayList()
    /**
     * Entries are read in order, and the streak counts the leading entries whose signIn is true.
     */
    private var signList = ArrayList<SignDay>()
    /**
     * Last balance returned by getCredits; it stays 0 until the first response arrives and is
     * passed to the exchange screen.
     */
    private var credits = 0
    /**
     * Holds the sign-in and load subscriptions so onDestroy can cancel them together.
     */
    private val disposables = CompositeDisposable()
    @JvmField
    // 今日已领取学分
    var todayCredit: Int = 0

    /**
     * initView must run before initData because the load handlers write to taskSign, taskSignDay
     * and both task adapters, which are lateinit and only assigned in initView.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activityy_task_new)

        sign()

        initView()
        initData()
    }


    private fun initView(){
        findViewById<CustomToolBar>(R.id.toolbarCustomToolBar).setShow(true, true)
        findViewById<CustomToolBar>(R.id.toolbarCustomToolBar).setTextRightImag(null, null, getDrawable(R.mipmap.icon_exchange_credits), null, 5)
        findViewById<CustomToolBar>(R.id.toolbarCustomToolBar).setRightText("学分明细")
        findViewById<CustomToolBar>(R.id.toolbarCustomToolBar).tvRight.setTextColor(getColor(R.color.bg_7B7E8C))
        findViewById<CustomToolBar>(R.id.toolbarCustomToolBar).ivBack.setOnClickListener {
            finish()
        }
        findViewById<CustomToolBar>(R.id.toolbarCustomToolBar).tvRight.setOnClickListener {
            ARouter.getInstance().build("/userlibrary/creditssubsidiaryactivity").navigation()
        }
        // Only a non-zero value writes the label here; with 0 the layout's own text stays until
        // initSign overwrites it.
        if (todayCredit!=0)
            findViewById<TextView>(R.id.tvSignNum).text = "今日已领取${todayCredit}学分"

        // Both sign adapters start on the same list. A non-empty sign-in response replaces it
        // through their list.
        taskSign = TaskSignAdapter(this,signList)
        taskSignDay = TaskSignDayAdapter(this, signList)

        // Daily-task taps: ids 3, 4 and 5 act alike, and with tap type 3 a logged-in user goes to
        // the main activity, a GoMianActicityFragmentEvent(3) is posted and this screen closes,
        // otherwise the login tip shows. Id 6 does the same but posts GoMyCourseFragmentEvent,
        // while id 2 and other ids do nothing.
        taskAdapter = TaskNewAdapter(activity!!,dataList!!,object : OnItemViewClickListener<DayTask> {
            override fun onItemViewClick(type: Int, position: Int, dt: DayTask) {
                when(dt.id){
                    2->{}
                    3->{if (type==3){
                        if (Zsb.isLogin()) {
                            ARouter.getInstance().build("/applibrary/mainactivity").navigation()
                            EventBus.getDefault().post(GoMianActicityFragmentEvent(3))
                            finish()
                        } else {
                            LoginUtil.showLoginTip()
                        }
                    }}
                    4->{if (type==3){
                        if (Zsb.isLogin()) {
                            ARouter.getInstance().build("/applibrary/mainactivity").navigation()
                            EventBus.getDefault().post(GoMianActicityFragmentEvent(3))
                            finish()
                        } else {
                            LoginUtil.showLoginTip()
                        }
                    }}
                    5->{if (type==3){
                        if (Zsb.isLogin()) {
                            ARouter.getInstance().build("/applibrary/mainactivity").navigation()
                            EventBus.getDefault().post(GoMianActicityFragmentEvent(3))
                            finish()
                        } else {
                            LoginUtil.showLoginTip()
                        }
                    }}
                    6->{
                        if (type==3){
                            if (Zsb.isLogin()) {
                                ARouter.getInstance().build("/applibrary/mainactivity").navigation()
                                EventBus.getDefault().post(GoMyCourseFragmentEvent())
                                finish()
                            } else {
                                LoginUtil.showLoginTip()
                            }
                        }
                    }
                }
            }

        })
        // Once-task taps act only for id 1 in state 3, whatever the tap type. The mini program
        // page opens and bindWX runs for the same position, and a successful bind sets that item's
        // state to 1.
        newTaskAdapter = TaskNewAdapter(activity!!,dataNewList!!,object : OnItemViewClickListener<DayTask> {
            override fun onItemViewClick(type: Int, position: Int, dt: DayTask) {
                when(dt.id){
                    1 -> {
                        if (dt.state==3){
                            WXPayClient.showMiniProgram(activity,"pages/member/index/page")
                            bindWX(position)
                        }
                    }
                }
            }

        })

        // Seven columns per row with vertical scrolling turned off inside the grid.
        // recyclerViewSignDay below uses the same setup.
        findViewById<RecyclerView>(R.id.recyclerViewSign).apply {
            adapter = taskSign
            layoutManager = object : GridLayoutManager(this@TaskActivityNew,7){
                override fun canScrollVertically(): Boolean {
                    return false
                }
            }
        }
        findViewById<RecyclerView>(R.id.recyclerViewSignDay).apply {
            adapter = taskSignDay
            layoutManager = object : GridLayoutManager(this@TaskActivityNew,7){
                override fun canScrollVertically(): Boolean {
                    return false
                }
            }
        }
        findViewById<RecyclerView>(R.id.rvDayTask).apply {
            adapter = taskAdapter

            layoutManager = LinearLayoutManager(this@TaskActivityNew,RecyclerView.VERTICAL,false)
        }
        findViewById<RecyclerView>(R.id.rvNewTask).apply {
            adapter = newTaskAdapter

            layoutManager = LinearLayoutManager(this@TaskActivityNew,RecyclerView.VERTICAL,false)
        }

        // tvSignTwo opens the task state screen with type 1, and tvSignOne opens it with type 2.
        findViewById<TextView>(R.id.tvSignTwo).setOnClickListener {
            ARouter.getInstance().build("/userlibrary/taskstateactivity").withInt("type",1) .navigation()
        }

        findViewById<TextView>(R.id.tvSignOne).setOnClickListener {
            ARouter.getInstance().build("/userlibrary/taskstateactivity").withInt("type",2).navigation()
        }

        // Passes the balance from the last getCredits response as totleCredit, which is 0 if that
        // response has not arrived yet.
        findViewById<TextView>(R.id.tvSignGo).setOnClickListener {
            ARouter.getInstance().build("/userlibrary/exchangecenteractivity").withInt("totleCredit",credits).navigation()
        }
    }

    override fun onRestart() {
        super.onRestart()
    }

    /**
     * Starts three independent requests: newTasks, the sign-in calendar and getCredits. Each
     * response touches only its own views, so the order in which they arrive does not matter.
     */
    private fun initData(){
        newTasks()
        ServiceCreator.create(UserApi::class.java).getUserSignInOne().compose(RetrofitUtils.transformer()).subscribe(object : Observer<ArrayList<SignDay>>{
            override fun onComplete() {
                MyLog.Logd("getUserTask onComplete")
            }

            override fun onSubscribe(d: Disposable) {
                MyLog.Logd("getUserTask onSubscribe")
                disposables.add(d)
            }

            // An empty response leaves the previous calendar and streak text as they were.
            override fun onNext(t: ArrayList<SignDay>) {
                MyLog.Logd("getUserTask onNext is ${Gson().toJson(t)}")
                if (t.size>0){
                    signList.clear()
                    signList = t
                    taskSign.list = signList
                    taskSignDay.list = signList
                    taskSignDay.notifyDataSetChanged()
                    taskSign.notifyDataSetChanged()
                    // The streak is the number of leading entries with signIn true, stopping at
                    // the first false. For [true, true, false, true] it is 2, which becomes both
                    // the text and the progress value.
                    var temp = 0
                    for (i in 0 until signList.size){
                        if (t[i].signIn) temp++ else break
                    }

                    findViewById<TextView>(R.id.tvDay).text = "已连续签到${temp}天"

                    // The raw day count is used as progress, so it is measured against whatever
                    // maximum the layout gives the bar.
                    findViewById<ProgressBar>(R.id.progressBar).setProgress(temp)
                }
            }

            override fun onError(e: Throwable) {
                MyLog.Logd("getUserTask onError is ${Gson().toJson(e)}")
            }

        })

        getCredits()
    }

    /**
     * Fetches the user record and keeps only its credits. It is called from initData and again
     * after a receiveIntegral success.
     */
    private fun getCredits(){
        ServiceCreator.create(UserApi::class.java).getUserMsgNoLogin().compose(RetrofitUtils.transformer()).subscribe(object : Observer<FollwersRow>{
            override fun onComplete() {
                MyLog.Logd("getUserMsgNoLogin onComplete")
            }

            override fun onSubscribe(d: Disposable) {
                MyLog.Logd("getUserMsgNoLogin onSubscribe")
                disposables.add(d)
            }

            override fun onNext(t: FollwersRow) {
                MyLog.Logd("getUserMsgNoLogin onNext is ${Gson().toJson(t)}")
                // Expects a non-null body. The value is also stored in Zsb.credits.
                credits = t!!.credits
                findViewById<TextView>(R.id.tvCredits).text = credits.toString()
                Zsb.credits = credits
            }

            override fun onError(e: Throwable) {
                MyLog.Logd("getUserMsgNoLogin onError is ${Gson().toJson(e)}")
            }

        })
    }


    /**
     * Loads the daily and once task bundle and hands it to chang. Errors are only logged, so the
     * cards keep their current visibility.
     */
    private fun newTasks(){
        ServiceCreator.create(UserApi::class.java).getNewUserTask().compose(RetrofitUtils.transformer()).subscribe(object : Observer<TaskDataBean>{
            override fun onComplete() {
                MyLog.Logd("getUserTask onComplete")
            }

            override fun onSubscribe(d: Disposable) {
                MyLog.Logd("getUserTask onSubscribe")
                disposables.add(d)
            }

            override fun onNext(t: TaskDataBean) {
                MyLog.Logd("getUserTask onNext is ${Gson().toJson(t)}")
                chang(t)
            }

            override fun onError(e: Throwable) {
                MyLog.Logd("getUserTask onError is ${Gson().toJson(e)}")
            }

        })
    }

    /**
     * Replaces both list fields with the response's dayTask and onceTask. Each card is shown only
     * when its list is non-null and non-empty, and then its adapter is pointed at the new list. A
     * null bundle hides only the once-task card and leaves the daily card as it was.
     */
    private fun chang(task:TaskDataBean?){
        if (task!=null){
                dataList?.clear()
                dataNewList?.clear()
                dataList = task.dayTask
                dataNewList = task.onceTask
               if (null!=dataNewList&&dataNewList!!.size<=0) findViewById<CardView>(R.id.cvNewTask).visibility = View.GONE else findViewById<CardView>(R.id.cvNewTask).visibility = View.VISIBLE
                if (null!=dataList&&dataList!!.size>0) {
                    findViewById<CardView>(R.id.cvEveryTask).visibility = View.VISIBLE
                    taskAdapter.data = dataList!!
                    taskAdapter.notifyDataSetChanged()
                } else  findViewById<CardView>(R.id.cvEveryTask).visibility = View.GONE
                if (null!=dataNewList&&dataNewList!!.size>0) {
                    findViewById<CardView>(R.id.cvNewTask).visibility = View.VISIBLE
                    newTaskAdapter.data = dataNewList!!
                    newTaskAdapter.notifyDataSetChanged()
                } else findViewById<CardView>(R.id.cvNewTask).visibility = View.GONE
        }else{
            findViewById<CardView>(R.id.cvNewTask).visibility = View.GONE
        }
    }

   /**
    * Sends the sign-in request and passes its Int result to initSign as the credits received
    * today. Errors are only logged.
    */
   private fun sign(){
        ServiceCreator.create(UserApi::class.java).userSignIn().compose(RetrofitUtils.transformer()).subscribe(object : Observer<Int>{
            override fun onComplete() {
                MyLog.Logd("userSignIn onComplete")
            }

            override fun onSubscribe(d: Disposable) {
                MyLog.Logd("userSignIn onSubscribe")
                disposables.add(d)
            }

            override fun onNext(t: Int) {
                MyLog.Logd("userSignIn onNext is ${Gson().toJson(t)}")
                initSign(t!!)
            }

            override fun onError(e: Throwable) {
                MyLog.Logd("userSignIn onError is ${Gson().toJson(e)}")
            }

        })
    }

    private fun getJifen(taskId:Int,position: Int,type:Int){
        val params = HashMap<String,Any>()
        params["taskId"] = taskId
        val map = CommonEncryptionUtils.getEncryptionMap(params) as HashMap<String, String>

        ServiceCreator.create(UserApi::class.java).receiveIntegral(map).compose(RetrofitUtils.transformer()).subscribe(object :Observer<String>{
            override fun onComplete() {
                MyLog.Logd("receiveIntegral onComplete")
            }

            override fun onSubscribe(d: Disposable) {
                MyLog.Logd("receiveIntegral onSubscribe")
            }

            override fun onNext(t: String) {
                MyLog.Logd("receiveIntegral onNext is ${Gson().toJson(t)}")
                if (type==1) refresh(type,2,position) else refresh(type,2,position)
                getCredits()
            }

            override fun onError(e: Throwable) {
                MyLog.Logd("receiveIntegral onError is ${Gson().toJson(e)}")
                showToastOnUiThread("${e?.message}")
            }

        })
    }

    /**
     * Type 1 targets the once-task list and any other value the daily list. position must be a
     * valid index and the chosen list non-null, or this throws. For example, refresh(1, 1, 0) sets
     * dataNewList[0].state to 1, reassigns the same list to newTaskAdapter and redraws row 0 only.
     */
    private fun refresh(type: Int, state:Int, position: Int){
        if (type==1){
            dataNewList!![position].state = state
            newTaskAdapter.data = dataNewList!!
            newTaskAdapter.notifyItemChanged(position)
        }else{
            dataList!![position].state = state
            taskAdapter.data = dataList!!
            taskAdapter.notifyItemChanged(position)
        }
    }

    /**
     * Runs right after the mini program is launched. A success marks the tapped once-task with
     * state 1, and a failure shows the error message as a toast.
     */
    private fun bindWX(position: Int){
        ServiceCreator.create(UserApi::class.java).bindingWx().compose(RetrofitUtils.transformer()).subscribe(object :Observer<String>{
            override fun onComplete() {
                MyLog.Logd("receiveIntegral onComplete")
            }

            override fun onSubscribe(d: Disposable) {
                MyLog.Logd("receiveIntegral onSubscribe")
            }

            override fun onNext(t: String) {
                refresh(1,1,position)
            }

            override fun onError(e: Throwable) {
                MyLog.Logd("receiveIntegral onError is ${Gson().toJson(e)}")
                showToastOnUiThread("${e?.message}")
            }

        })
    }


    /**
     * Writes the amount to tvSignNum, overwriting any text set from todayCredit, and shows
     * UserSignPop with the same number as text.
     */
    private fun initSign(num:Int){
        findViewById<TextView>(R.id.tvSignNum).text = "今日已领取${num}学分"

        XPopup.Builder(activity!!).asCustom(UserSignPop(activity!!,num.toString())).show()
    }


    /**
     * Only a TaskEvent with type 1 reloads, through initData. sign() is not repeated, so there is
     * no second sign-in request or popup.
     */
    override fun onMessageEvent(messageEvent: MessageEvent) {
        when (messageEvent) {
            is TaskEvent -> {// 刷新
               if (messageEvent.type==1) initData()
            }
        }
    }

    /**
     * Disposes the tracked requests before super.onDestroy so their handlers stop writing to this
     * screen's views, then posts UploadUserInfoEvent after teardown.
     */
    override fun onDestroy() {
        disposables.dispose()
        super.onDestroy()
        EventBus.getDefault().post(UploadUserInfoEvent())
    }
}
