/*
 * Shows a monthly sign-in calendar with a sign-in button, a day count and a score. onCreate shows
 * the current year and month, wires the button and attaches a seven-column grid to the shared
 * dataLists, then fetches sign-in data. setUserInfo rebuilds the list from each response and
 * refreshes the adapter. A successful sign-in in sing calls initData again, so the counters,
 * button state and calendar all come from the server. Failures in either request are only logged.
 */
package com.belvibex.userlibrary.ui.task

import android.os.Bundle
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.belvibex.runtimelibrary.BaseActivity
import com.belvibex.runtimelibrary.common.network.RetrofitUtils
import com.belvibex.runtimelibrary.common.network.ServiceCreator
import com.belvibex.runtimelibrary.util.MyLog
import com.belvibex.userlibrary.R
import com.belvibex.userlibrary.api.UserApi
import com.belvibex.userlibrary.model.UserSignDataBean
import com.belvibex.userlibrary.ui.task.adapter.SingInAdapter
import com.belvibex.userlibrary.ui.task.model.SingInDataBean
import com.google.gson.Gson
import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

class SingInActivity :BaseActivity(){

    /**
     * The same list instance is handed to the adapter at construction and assigned back in
     * setUserInfo, which clears and refills it on every fetch.
     */
    private var dataLists = ArrayList<SingInDataBean>()
    /**
     * Set in initView, which onCreate runs before initData, so it exists before setUserInfo can
     * touch it.
     */
    private lateinit var mSingInAdapter: SingInAdapter
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_sing_in)
        initView()
        initData()
    }

    private fun initView(){
        var dateTextView : TextView =findViewById<TextView>(R.id.dateTextView)
        dateTextView.text = stampToDate(System.currentTimeMillis()).toString()

        findViewById<TextView>(R.id.singinTextView).setOnClickListener {
            sing()
        }
        mSingInAdapter = SingInAdapter(this,dataLists)
        // Seven columns give one row per week: the weekday header row first, then the weeks of the
        // month.
        var layoutManager = GridLayoutManager(this,7,GridLayoutManager.VERTICAL,false)
        findViewById<RecyclerView>(R.id.recyclerView).adapter = mSingInAdapter
        findViewById<RecyclerView>(R.id.recyclerView).layoutManager = layoutManager

    }
    private fun sing(){
        ServiceCreator.create(UserApi::class.java).userSignIn()
            .compose(RetrofitUtils.transformer())
            .subscribe(object : Observer<Int> {
                override fun onComplete() {
                    MyLog.Logd("userSignIn onComplete")

                }

                override fun onSubscribe(d: Disposable) {
                    MyLog.Logd("userSignIn onSubscribe")

                }

                override fun onNext(t: Int) {
                    MyLog.Logd("userSignIn onNext is ${Gson().toJson(t)}")
                    // Refetches rather than updating locally, so the view reflects the server's
                    // state after signing in.
                    initData()

                }

                override fun onError(e: Throwable) {
                    MyLog.Logd("userSignIn onError is ${Gson().toJson(e)}")

                }

            })
    }
    private fun initData(){

        ServiceCreator.create(UserApi::class.java).getUserSignIn()
            .compose(RetrofitUtils.transformer())
            .subscribe(object : Observer<UserSignDataBean> {
                override fun onComplete() {
                    MyLog.Logd("getUserSignIn onComplete")

                }

                override fun onSubscribe(d: Disposable) {
                    MyLog.Logd("getUserSignIn onSubscribe")

                }

                override fun onNext(t: UserSignDataBean) {
                    MyLog.Logd("getUserSignIn onNext is ${Gson().toJson(t)}")
                    setUserInfo(t)


                }

                override fun onError(e: Throwable) {
                    MyLog.Logd("getUserSignIn onError is ${Gson().toJson(e)}")

                }

            })

    }
    private fun setUserInfo(t: UserSignDataBean){
        findViewById<TextView>(R.id.dayNumTextView).text = t.signinDayCount.toString()
        findViewById<TextView>(R.id.gradeTextView).text = t.score.toString()
        // The button is disabled only when existence equals 1; any other value enables it.
        findViewById<TextView>(R.id.singinTextView).isEnabled = !(t.existence == 1)
        dataLists.clear()
        // Headers run Sunday to Saturday, matching the Sunday-based weekday offset used below;
        // statue 3 marks a header cell.
        dataLists.add(SingInDataBean(statue = 3, day ="日" ))
        dataLists.add(SingInDataBean(statue = 3, day ="一" ))
        dataLists.add(SingInDataBean(statue = 3, day ="二" ))
        dataLists.add(SingInDataBean(statue = 3, day ="三" ))
        dataLists.add(SingInDataBean(statue = 3, day ="四" ))
        dataLists.add(SingInDataBean(statue = 3, day ="五" ))
        dataLists.add(SingInDataBean(statue = 3, day ="六" ))
        // Blank cells before the first day of the month, based on its weekday
        var week = getCurrentMonthFirstDay().day
        // Date.day counts Sunday as 0. A month starting on Wednesday gives 3 blank cells, so day 1
        // lands in the fourth column under 三.
        for (index in 0 until week){
            dataLists.add(SingInDataBean(statue = -1))

        }
        for (index in t.dayNum.indices){
            // Each dayNum entry holds the status at [0] and the score at [1]. The list position
            // plus one is the day of the month, so entries must be in day order.
            dataLists.add(SingInDataBean(statue = t.dayNum[index][0],score=t.dayNum[index][1],dayNum=index+1))
        }
        MyLog.Logd("mSingInAdapter data is ${Gson().toJson(dataLists)}")
        mSingInAdapter.data = dataLists
        mSingInAdapter.notifyDataSetChanged()
    }
    private fun stampToDate(timeStamp : Long): String {
        //将long 转换为时间格式
        val simpleDateFormat = SimpleDateFormat("yyyy年MM月")
        val date = Date(timeStamp)
        return simpleDateFormat.format(date)
    }
    fun getCurrentMonthDay(): Int {
        val a = Calendar.getInstance()
        a.set(Calendar.DATE, 1) //把日期设置为当月第一天
        // roll changes only the date field and wraps within the month, so going back one from day
        // 1 gives the last day, for example 30 in a 30-day month.
        a.roll(Calendar.DATE, -1) //日期回滚一天，也就是最后一天
        return a.get(Calendar.DATE)
    }

    // 获取当月第一天
    fun getCurrentMonthFirstDay(): Date {
        val ca = Calendar.getInstance()
        // Only the day is changed; the time of day stays current, which does not affect the
        // weekday read in setUserInfo.
        ca.set(Calendar.DAY_OF_MONTH, 1) //设置为一号,当前日期既为本月第一天

        return ca.time
    }
}
