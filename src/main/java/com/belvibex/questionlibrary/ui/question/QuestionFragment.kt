/*
 * Shows the question-practice home screen: a header with the current city and course, shortcut
 * entries into the question-list screen, and practice statistics fetched from the server.
 * onActivityCreated wires the click handlers once through initView and then calls initData.
 * initData re-reads the header values from Zsb, requests the statistics, and hands the result to
 * setData. initData runs again when the fragment becomes visible to the user and when a city,
 * question-data or logout event arrives. Every request's Disposable goes into statsDisposables so
 * onDestroy can cancel pending calls.
 */
package com.belvibex.questionlibrary.ui.question

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.alibaba.android.arouter.launcher.ARouter
import com.belvibex.questionlibrary.R
import com.belvibex.questionlibrary.api.QuestionApi
import com.belvibex.questionlibrary.model.UserWorkInfoDataBean
import com.belvibex.runtimelibrary.BaseFragment
import com.belvibex.runtimelibrary.Zsb
import com.belvibex.runtimelibrary.common.network.RetrofitUtils
import com.belvibex.runtimelibrary.common.network.ServiceCreator
import com.belvibex.runtimelibrary.event.MessageEvent
import com.belvibex.runtimelibrary.event.OutLoginEvent
import com.belvibex.runtimelibrary.event.UpdataCityInfoEvent
import com.belvibex.runtimelibrary.event.UpdataQuestionDataEvent
import com.belvibex.runtimelibrary.ui.login.LoginUtil
import com.belvibex.runtimelibrary.util.MyLog
import com.belvibex.runtimelibrary.util.StatusBarColorUtil
import com.google.gson.Gson
import com.prilanor.umeng.UmengClient
import com.ruffian.library.RTextView

import io.reactivex.Observer
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

import md5.CommonEncryptionUtils

import org.greenrobot.eventbus.Subscribe

class QuestionFragment : BaseFragment() {
    /**
     * Holds every statistics subscription so onDestroy can dispose them together. clear() keeps
     * the container usable, so initData can keep adding to it.
     */
    private val statsDisposables = CompositeDisposable()
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // The view is inflated unattached (attachToRoot false) and passed to BaseFragment, which
        // returns the view this fragment displays.
        var rootView = inflater.inflate(R.layout.fragment_question_layout,container,false)
        return super.onCreateView(rootView)
    }

    /**
     * initView must run before initData because both look up views through requireView, which only
     * works once the view exists.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        StatusBarColorUtil.setTranslucentForImageView(activity,-1,requireView().findViewById<ConstraintLayout>(R.id.toolbarConstraintLayout))
        initView()
        initData()
    }

    /**
     * Only the change to visible triggers a refresh, so the statistics are fetched again whenever
     * the tab comes into view.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        if (isVisibleToUser) {
            initData()
        }
    }

    /**
     * Attaches all click handlers and fills the header once. initData repeats the header part so
     * later refreshes show updated city and course names.
     */
    private fun initView(){
        requireView().findViewById<TextView>(R.id.adressTextView).setText(Zsb.cityName)
        // Course names longer than eight characters are cut. For example, a ten-character name
        // "ABCDEFGHIJ" shows as "ABCDEFGH...", while an eight-character name shows whole. The
        // value "-1" gives an empty title.
        if(Zsb.courseName.length > 8){
            requireView().findViewById<TextView>(R.id.titleTextView).setText(Zsb.courseName.substring(0,8)+"...")
        }else if("-1" == Zsb.courseName){
            requireView().findViewById<TextView>(R.id.titleTextView).setText("")
        }else{
            requireView().findViewById<TextView>(R.id.titleTextView).setText(Zsb.courseName)
        }

        requireView().findViewById<TextView>(R.id.adressTextView).setOnClickListener {
            ARouter.getInstance().build("/runtimelibrary/selectcityactivity").navigation()
        }

        requireView().findViewById<ImageView>(R.id.rightImageView).setOnClickListener {
            ARouter.getInstance().build("/applibrary/searchactivity").navigation()
        }

        // The collection, wrong-question, answer-record and the two layout entries all open the
        // same list route. They differ only in the "type" extra (1, 3, 2, 5 and 4). Each is gated
        // on Zsb.isLogin(), and the login prompt is shown otherwise.
        requireView().findViewById<TextView>(R.id.myCollectionTextView).setOnClickListener {
            if(Zsb.isLogin()){
                ARouter.getInstance().build("/questionlibrary/questionlistsactivity").withInt("type",1).navigation()
            }else{
                LoginUtil.showLoginTip()
            }
        }

        requireView().findViewById<TextView>(R.id.wrongTextView).setOnClickListener {
            if(Zsb.isLogin()){
                ARouter.getInstance().build("/questionlibrary/questionlistsactivity").withInt("type",3).navigation()
            }else{
                LoginUtil.showLoginTip()
            }
        }

        requireView().findViewById<TextView>(R.id.answerRecordTextView).setOnClickListener {
            if(Zsb.isLogin()){
                ARouter.getInstance().build("/questionlibrary/questionlistsactivity").withInt("type",2).navigation()
            }else{
                LoginUtil.showLoginTip()
            }
        }

        requireView().findViewById<ConstraintLayout>(R.id.constraintLayout3).setOnClickListener {
            if(Zsb.isLogin()){
                ARouter.getInstance().build("/questionlibrary/questionlistsactivity").withInt("type",5).navigation()
            }else{
            LoginUtil.showLoginTip() }
        }

        requireView().findViewById<ConstraintLayout>(R.id.constraintLayout4).setOnClickListener {
            if(Zsb.isLogin()){
                ARouter.getInstance().build("/questionlibrary/questionlistsactivity").withInt("type",4).navigation()
            }else{
                LoginUtil.showLoginTip() }
        }

        requireView().findViewById<ImageView>(R.id.getGradeImageView).setOnClickListener {
            if(Zsb.isLogin()){
                ARouter.getInstance().build("/userlibrary/taskactivitynew").navigation()
            }else{
                LoginUtil.showLoginTip()
            }
        }

        // The search icon and the right toolbar image open the same search route without any login
        // check.
        requireView().findViewById<ImageView>(R.id.searchQuestionImageView).setOnClickListener {
            ARouter.getInstance().build("/applibrary/searchactivity").navigation()
        }
        requireView().findViewById<ConstraintLayout>(R.id.constraintLayout5).setOnClickListener {
        }
        // Tapping the course title opens course selection. The UpdataQuestionDataEvent or
        // UpdataCityInfoEvent handled in onEventBus refreshes this screen afterwards.
        requireView().findViewById<TextView>(R.id.titleTextView).setOnClickListener {
            ARouter.getInstance().build("/runtimelibrary/selectcourseactivity").navigation()
        }

        requireView().findViewById<TextView>(R.id.addWechatTextView).setOnClickListener {
            // The current Zsb.cityId is appended as the provinceId query value, so the page opened
            // reflects the selected city at tap time.
            ARouter.getInstance().build("/runtimelibrary/webviewactivity")
                .withInt("type",10)
                .withString("urll","http://app.example/gxplatform/zsbhtml/h5/communicationGroup/communicationGroup.html?provinceId="+Zsb.cityId)
                .withString("title","交流群")
                .navigation()
        }

        requireView().findViewById<TextView>(R.id.setStudyPlanTextView).setOnClickListener {

            UmengClient.showMiniProgram(activity,"pages/home/index/page")
        }
    }

    /**
     * Refreshes the header from Zsb and requests the statistics for the current course. The
     * response is applied asynchronously in onNext.
     */
    private fun initData(){
        requireView().findViewById<TextView>(R.id.adressTextView).setText(Zsb.cityName)
        if(Zsb.courseName.length > 8){
            requireView().findViewById<TextView>(R.id.titleTextView).setText(Zsb.courseName.substring(0,8)+"...")
        }else if("-1" == Zsb.courseName){
            requireView().findViewById<TextView>(R.id.titleTextView).setText("")
        }else{
            requireView().findViewById<TextView>(R.id.titleTextView).setText(Zsb.courseName)
        }

        var map= mutableMapOf<String, Any>()
        // The course id is passed through toInt() so the request parameter is sent as a
        // whole-number string.
        map["subcourseId"] = Zsb.courseId.toInt().toString()
        // The plain map is passed through CommonEncryptionUtils.getEncryptionMap before it is sent
        // to getUserReportCountNotLogin.
        ServiceCreator.create(QuestionApi::class.java).getUserReportCountNotLogin(CommonEncryptionUtils.getEncryptionMap(map))
            .compose(RetrofitUtils.transformer()).subscribe(object : Observer<UserWorkInfoDataBean> {
                override fun onComplete() {
                    MyLog.Logd("getUserReportCountNotLogin onComplete")
                }
                override fun onSubscribe(d: Disposable) {
                    MyLog.Logd("getUserReportCountNotLogin onSubscribe")
                    // Registering the Disposable lets onDestroy cancel a request that is still
                    // pending.
                    statsDisposables.add(d)
                }
                override fun onNext(t: UserWorkInfoDataBean) {
                    MyLog.Logd("getUserReportCountNotLogin onNext is "+Gson().toJson(t))
                    // The response can arrive after the view is gone. setData relies on
                    // requireView, so it is skipped when view is null.
                    if (view == null) return
                    setData(t)
                }
                // Errors are only logged, and the statistics views keep whatever values they last
                // showed.
                override fun onError(e: Throwable) {
                    MyLog.Logd("getUserReportCountNotLogin onError is "+Gson().toJson(e))
                }
        })
    }

    private fun setData(data:UserWorkInfoDataBean){
        // Fills the statistics text views from the response. The two set counts are inserted into
        // fixed Chinese labels.
        requireView().findViewById<TextView>(R.id.accuracyTextView).setText(data.rate.toString())
        requireView().findViewById<TextView>(R.id.questionNumTextView).setText(data.didSum.toString())
        requireView().findViewById<TextView>(R.id.lastyearContentTextView).setText("共有" + data.lnstzs + "套试题")
        requireView().findViewById<TextView>(R.id.simulateContentTextView).setText("共有" + data.mnstzs + "套试题")

        // The progress bar takes the integer part of rate.
        requireView().findViewById<ProgressBar>(R.id.accuracyProgressBar).progress = data.rate.toInt();

        // The badge shows counts from 1 to 99 as they are, and anything above is capped. For
        // example, a count of 150 displays "99". Zero or negative hides the badge.
        if(data.count > 0){
            requireView().findViewById<RTextView>(R.id.wrongNumTextView).visibility = View.VISIBLE
            requireView().findViewById<RTextView>(R.id.wrongNumTextView).text = if(data.count > 99){"99"}else {data.count.toString()}
        }else{
            requireView().findViewById<RTextView>(R.id.wrongNumTextView).visibility = View.GONE
        }
    }

    /**
     * EventBus handler. City changes, question-data updates and logout all trigger the same full
     * refresh through initData, so the header and statistics follow the new state.
     */
    @Subscribe
    fun onEventBus(
        eventMessage: MessageEvent
    ) {
        if (eventMessage is UpdataCityInfoEvent) {
            MyLog.Logd("questionFragment UpdataCityInfoEvent")
            initData()
        }else if(eventMessage is UpdataQuestionDataEvent){
            MyLog.Logd("questionFragment UpdataQuestionDataEvent")
            initData()
        }else if(eventMessage is OutLoginEvent){
            initData()
        }
    }

    /**
     * clear() disposes any outstanding statistics requests before the fragment is torn down.
     */
    override fun onDestroy() {
        statsDisposables.clear()
        super.onDestroy()
    }
}
