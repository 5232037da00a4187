/*
 * Shows a task screen with two vertical lists, one for new-user tasks and one for daily tasks,
 * both filled from a single getUserTask request. onCreate resets the list fields, builds both
 * adapters around those list objects, then loads data. changeData splits the response by type,
 * puts a header row at the front of each list and sums every task's integral into the total shown.
 * A row click either routes by task id through goOtherActivity or claims points through getJifen,
 * which sets that row's userTaskState to 2 on success. Every request's Disposable goes into
 * compositeDisposable, which onDestroy clears.
 */
package com.belvibex.userlibrary.ui.task

import android.annotation.SuppressLint
import android.os.Bundle

import androidx.recyclerview.widget.LinearLayoutManager

import com.alibaba.android.arouter.launcher.ARouter
import com.belvibex.runtimelibrary.BaseActivity
import com.belvibex.runtimelibrary.common.OnClickListener
import com.belvibex.runtimelibrary.common.OnItemViewClickListener
import com.belvibex.runtimelibrary.common.network.RetrofitUtils
import com.belvibex.runtimelibrary.common.network.ServiceCreator
import com.belvibex.runtimelibrary.event.GoMianActicityFragmentEvent
import com.belvibex.runtimelibrary.model.FollwersRow
import com.belvibex.runtimelibrary.util.MyLog
import com.belvibex.userlibrary.R
import com.belvibex.userlibrary.api.UserApi
import com.belvibex.userlibrary.ui.task.adapter.TaskAdapter
import com.belvibex.userlibrary.ui.task.model.TaskListDataBean
import com.google.gson.Gson

import io.reactivex.Observer
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

import kotlinx.android.synthetic.main.activity_task.*

import md5.CommonEncryptionUtils

import org.greenrobot.eventbus.EventBus

//任务
class TaskActivity : BaseActivity() {

    /**
     * The adapters are built around these same list objects, and changeData and getJifen change
     * them in place before telling the adapters to redraw.
     */
    private var newUserTaskLists = arrayListOf<TaskListDataBean>()
    private var dailyTaskLists = arrayListOf<TaskListDataBean>()
    private lateinit var newUserTaskAdapter: TaskAdapter<TaskListDataBean>
    private lateinit var dailyTaskAdapter: TaskAdapter<TaskListDataBean>
    /**
     * Gathers the Disposable of every request from its onSubscribe so that onDestroy can dispose
     * all of them together.
     */
    private val compositeDisposable = CompositeDisposable()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_task)
        // Runs before initView so the adapters are built around the lists that later code fills,
        // not around instances that are replaced afterwards.
        clearSet()
        initView()
        initData()
    }

    override fun onDestroy() {
        // Clearing disposes any request still running, so its callbacks no longer reach this
        // activity's views after it is destroyed.
        compositeDisposable.clear()
        super.onDestroy()
    }

    private fun clearSet(){
        newUserTaskLists = arrayListOf()
        dailyTaskLists = arrayListOf()
    }

    private fun initView(){
        //标题设置
        toolbarCustomToolBar.setShow(true, false)
        toolbarCustomToolBar.setLeftImg(R.mipmap.toorbar_back_icon)
        toolbarCustomToolBar.setLeftClickListener(object:OnClickListener<String>{
            override fun onClick(data: String) {
                finish()
            }
        })

        //新手任务
        newUserTaskAdapter = TaskAdapter(this, newUserTaskLists,0, object :
            OnItemViewClickListener<TaskListDataBean> {
            override fun onItemViewClick(type: Int, position: Int, data: TaskListDataBean) {
                // The adapter reports type 1 to open the task's target and type 2 to claim its
                // points; other values are ignored. The position counts the header row at index 0,
                // so it indexes newUserTaskLists directly.
                if (type==1) {
                    MyLog.Logd("onItemViewClick is "+data.name)
                    goOtherActivity(data.id)
                }else if (type==2){
                    MyLog.Logd("userTaskStateuserTaskState is "+ Gson().toJson(type))
                    // The last argument 1 makes getJifen update newUserTaskLists and
                    // newUserTaskAdapter.
                    getJifen(data.id,position,1)
                }
            }
        })

        //每日任务
        dailyTaskAdapter = TaskAdapter(this, dailyTaskLists,1, object :
            OnItemViewClickListener<TaskListDataBean> {
            override fun onItemViewClick(type: Int, position: Int, data: TaskListDataBean) {
                if (type==1) {
                    MyLog.Logd("onItemViewClick is "+data.name)
                    goOtherActivity(data.id)
                }else if (type==2){
                    // The last argument 2 makes getJifen update the daily list, since any value
                    // other than 1 selects it there.
                    getJifen(data.id,position,2)
                }
            }
        })

        newUserTaskRecycleView.adapter = newUserTaskAdapter
        newUserTaskRecycleView.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)

        dailyTaskRecycleView.adapter = dailyTaskAdapter
        dailyTaskRecycleView.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
    }

    @SuppressLint("CheckResult")
    private fun initData(){
        // The whole task list comes from one request. onError only logs, so on failure both lists
        // keep their current contents, which are empty on first load.
        ServiceCreator.create(UserApi::class.java)
            .getUserTask()
            .compose(RetrofitUtils.transformer())
            .subscribe(object : Observer<ArrayList<TaskListDataBean>> {
                override fun onComplete() {
                    MyLog.Logd("getUserTask onComplete")
                }

                override fun onSubscribe(d: Disposable) {
                    MyLog.Logd("getUserTask onSubscribe")
                    compositeDisposable.add(d)
                }

                override fun onNext(t: ArrayList<TaskListDataBean>) {
                    MyLog.Logd("getUserTask onNext is "+ Gson().toJson(t))
                    changeData(t)
                }

                override fun onError(e: Throwable) {
                    MyLog.Logd("getUserTask onError is "+ Gson().toJson(e))
                }
            })
    }

    private fun changeData(t: ArrayList<TaskListDataBean>){
        // Clearing first means a repeated load replaces the rows instead of appending to them.
        newUserTaskLists.clear()
        dailyTaskLists.clear()
        //添加一个头部数据
        newUserTaskLists.add(TaskListDataBean(0, "time", 0, 0, 0, "新手任务", 0, 0, 0, 0, 1))
        dailyTaskLists.add(TaskListDataBean(0, "time", 0, 0, 0, "日常任务", 0, 0, 0, 0, 1))

        // The total counts every returned task, whatever its type or state. Example: tasks with
        // integral 5 (type 1) and 10 (type 0) give allGrade 15, shown as 总学分：15. The daily list
        // becomes [header, 5-task] and the new-user list [header, 10-task].
        var allGrade =0L
        for (t in t){
            t.head = 2
            allGrade+=t.integral
            // Only type 1 goes to the daily list; every other type value, 0 included, lands in the
            // new-user list.
            if (t.type==1)
                dailyTaskLists.add(t)
            else
                newUserTaskLists.add(t)
        }

        newUserTaskAdapter.data = newUserTaskLists
        dailyTaskAdapter.data = dailyTaskLists
        newUserTaskAdapter.notifyDataSetChanged()
        dailyTaskAdapter.notifyDataSetChanged()
        allGradeTextView.text = "总学分：$allGrade"
    }

    @SuppressLint("CheckResult")
    private fun getJifen(taskId:Int,position:Int,type:Int){
        // taskId is the only parameter. The map goes through
        // CommonEncryptionUtils.getEncryptionMap, and the result is cast to HashMap<String,
        // String> for receiveIntegral.
        val hashMap = HashMap<String,Any>()
        hashMap["taskId"] = taskId
        ServiceCreator.create(UserApi::class.java)
            .receiveIntegral(CommonEncryptionUtils.getEncryptionMap(hashMap) as HashMap<String, String>)
            .compose(RetrofitUtils.transformer())
            .subscribe(object : Observer<String> {
                override fun onComplete() {
                    MyLog.Logd("receiveIntegral onComplete")

                }

                override fun onSubscribe(d: Disposable) {
                    MyLog.Logd("receiveIntegral onSubscribe")
                    compositeDisposable.add(d)
                }

                override fun onNext(t: String) {
                    MyLog.Logd("receiveIntegral onNext is "+ Gson().toJson(t))
                    // type 1 selects the new-user list and any other value the daily list. Only
                    // the clicked row's state changes, and only that position is redrawn. onError
                    // only logs and leaves the row as it was.
                    if (type==1){
                        newUserTaskLists[position].userTaskState = 2
                        newUserTaskAdapter.data = newUserTaskLists
                        newUserTaskAdapter.notifyItemChanged(position)
                    }else{
                        dailyTaskLists[position].userTaskState = 2
                        dailyTaskAdapter.data = dailyTaskLists
                        dailyTaskAdapter.notifyItemChanged(position)
                    }
                }

                override fun onError(e: Throwable) {
                    MyLog.Logd("receiveIntegral onError is "+ Gson().toJson(e))
                }
            })
    }

    /**
     * 跳转到其他页面
     */
    private fun goOtherActivity(type:Int) {
        // The argument is the task id. Ids without a case, such as 1 or 7, do nothing. Ids 2, 8
        // and 11 keep this screen open, while every other handled id finishes it.
        when(type){
            2->{//个人信息页面
                getUserInfo()
            }
            3->{//随便看看
                // Ids 3 and 6 post the same event value 3, and ids 4 and 10 both post 1.
                EventBus.getDefault().post(GoMianActicityFragmentEvent(3))
                finish()
            }
            4->{//去关注
                EventBus.getDefault().post(GoMianActicityFragmentEvent(1))
                finish()
            }
            5->{//去发布
                ARouter.getInstance()
                    .build("/communitylibrary/issueactivity")
                    .navigation()
                finish()
            }
            6->{//去发现
                EventBus.getDefault().post(GoMianActicityFragmentEvent(3))
                finish()
            }
            8->{//签到
                // Id 8 does not navigate right away. It only sets a listener on singImageView, so
                // a later tap on that view opens the sign-in screen.
                singImageView.setOnClickListener {
                    ARouter.getInstance().build("/userlibrary/singinactivity").navigation()
                }
            }
            9->{//我的学生
                EventBus.getDefault().post(GoMianActicityFragmentEvent(4))
                finish()
            }
            10->{//首页
                EventBus.getDefault().post(GoMianActicityFragmentEvent(1))
                finish()
            }
            11->{//修改绑定手机
                ARouter.getInstance()
                    .build("/userlibrary/bindorchangephonenumactivity")
                    .withInt("type",2)
                    .navigation()
            }

        }
    }

    /**
     * 获取对应用户信息
     */
    @SuppressLint("CheckResult")
    private fun getUserInfo(){
        // Opens the user info screen only after this request succeeds, passing the returned record
        // as the serializable extra "userinfo". On error it only logs and no screen opens.
        val api = ServiceCreator.create<UserApi>(UserApi::class.java)
        //获取信息
        api.getUserMsgNoLogin()
            .compose(RetrofitUtils.transformer())
            .subscribe(object : Observer<FollwersRow> {
                override fun onComplete() {
                    MyLog.Logd("getUserMsgNoLogin onComplete")
                }

                override fun onSubscribe(d: Disposable) {
                    MyLog.Logd("getUserMsgNoLogin onSubscribe")
                    compositeDisposable.add(d)
                }

                override fun onNext(t: FollwersRow) {
                    MyLog.Logd("getUserMsgNoLogin onNext is "+ Gson().toJson(t))
                    ARouter.getInstance()
                        .build("/userlibrary/userinfoactivity")
                        .withSerializable("userinfo",t)
                        .navigation()
                }

                override fun onError(e: Throwable) {
                    MyLog.Logd("getUserMsgNoLogin onError is "+ Gson().toJson(e))
                }
            })
    }
}
