/*
 * Shows an order confirmation screen for a course and starts a WeChat or Alipay payment for it.
 * When type is 1, the injected myOrder is shown at once. Otherwise saveCourse first creates an
 * order from selectCourseNew, stores the returned MyOrderBean in myOrder and only then fills the
 * view. The pay button sends myOrder's fields, passed through CommonEncryptionUtils, to the chosen
 * pay endpoint and hands the reply to WXPayClient. Each payment outcome opens the pay detail
 * screen with its own type, posts CourseDetailSignEvent(0) and finishes. The Disposable of every
 * request goes into one CompositeDisposable, which onDestroy disposes.
 */
package com.belvibex.questionlibrary.ui.courseinfo

import android.os.Bundle
import android.text.TextUtils
import android.view.View

import com.alibaba.android.arouter.launcher.ARouter
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.belvibex.eduol.wxapi.OnCliclkPayListerener
import com.belvibex.eduol.wxapi.PayCallback
import com.belvibex.eduol.wxapi.WXPayClient
import com.belvibex.questionlibrary.R
import com.belvibex.questionlibrary.api.QuestionApi
import com.belvibex.questionlibrary.ui.course.model.AliPay
import com.belvibex.questionlibrary.ui.course.model.WXPay
import com.belvibex.runtimelibrary.BaseActivity
import com.belvibex.runtimelibrary.common.network.RetrofitUtils
import com.belvibex.runtimelibrary.common.network.ServiceCreator
import com.belvibex.runtimelibrary.event.CourseDetailSignEvent
import com.belvibex.runtimelibrary.model.MyOrderBean
import com.belvibex.runtimelibrary.model.SelectCourseNew
import com.belvibex.runtimelibrary.util.MyLog
import com.belvibex.runtimelibrary.util.showToastOnUiThread
import com.google.gson.Gson

import io.reactivex.Observer
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

import kotlinx.android.synthetic.main.activity_pay.*

import md5.CommonEncryptionUtils

import org.greenrobot.eventbus.EventBus

/**
 * The type Pay activity.
 */
class PayActivity : BaseActivity() {
    /**
     * The course chosen before this screen. saveCourse needs it non-null whenever type isn't 1,
     * and initView reads its picUrl when the order has none.
     */
    @JvmField
    var selectCourseNew: SelectCourseNew? = null
    /**
     * The order being paid. It is injected when type is 1, or set from the saveCourse response;
     * while it is null the pay button does nothing.
     */
    @JvmField
    var myOrder: MyOrderBean? = null

    /**
     * Injected from the "type" extra and read only once, in onCreate.
     */
    @JvmField
    var type = 0
    @JvmField
    var picUrl: String? = null
    /**
     * true selects WeChat Pay and false selects Alipay. It starts as WeChat until rgPay reports
     * cbAliy.
     */
    var payAliWX = true
    /**
     * Disposing in onDestroy stops replies that arrive late from reaching views of an activity
     * that has already finished.
     */
    private val disposables = CompositeDisposable()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_pay)
        // type 为 1 时订单已存在，否则先创建订单
        if (type == 1) {
            initView()
        } else {
            // In this branch the view stays unfilled until the order request answers in onNext.
            saveCourse()
        }

        // Listeners are set at once, even while the order is still being created; the pay button's
        // null check covers that gap.
        initListener()
    }

    override fun onDestroy() {
        disposables.dispose()
        super.onDestroy()
    }

    private fun initListener(){
        backImageView.setOnClickListener { finish() }
        // Only the two pay buttons change the choice. Any other id leaves payAliWX as it is.
        rgPay.setOnCheckedChangeListener { _, checkedId ->
            when (checkedId) {
                R.id.cbWx -> payAliWX = true
                R.id.cbAliy -> payAliWX = false
            }
        }
        llToPay.setOnClickListener {
            if (selectCourseNew != null || myOrder != null) {
                // 订单尚未创建成功时不发起支付
                val order = myOrder ?: return@setOnClickListener
                if (payAliWX)
                    buyCourseWX(order)
                else if (!payAliWX) buyCourseAli(order)
            }
        }
        // buyCourseWX only launches the WeChat client, and its outcome comes back through this
        // shared PayCallback instance. The listener must therefore be set before paying; its
        // success, fail and cancel map to detail types 1, 3 and 2.
        val payCallback = PayCallback.getIntence()
        payCallback.setOnAddMemberCallBack(object : OnCliclkPayListerener {
            override fun onClickPaySucess() {
                // Navigating first and then calling finish removes this screen, so pressing back
                // from the detail screen skips it.
                ARouter.getInstance().build("/questionlibrary/paydetailactivity").withInt("type", 1).navigation()
                EventBus.getDefault().post(CourseDetailSignEvent(0))
                finish()
            }

            override fun onClickPayFail() {
                ARouter.getInstance().build("/questionlibrary/paydetailactivity").withInt("type", 3).navigation()
                EventBus.getDefault().post(CourseDetailSignEvent(0))
                finish()
            }

            override fun onClickPayCancelFail() {
                ARouter.getInstance().build("/questionlibrary/paydetailactivity").withInt("type", 2).navigation()
                EventBus.getDefault().post(CourseDetailSignEvent(0))
                finish()
            }
        })
    }

    private fun initView() {
        titleTextView.text = "订单确认"
        rightImageView.visibility = View.GONE
        var courseName = ""
        var courseMoney = ""
        var courseTime = "有效期："
        var picUrl = ""
        // Without myOrder the labels keep their blank defaults and Glide is given an empty
        // address.
        if (myOrder != null) {
            courseName = myOrder!!.kcname
            courseMoney ="¥ " + myOrder!!.price
            // This keeps the date part of recordTime. For example, "有效期：D T" splits at the space
            // to "有效期：D".
            courseTime = ("有效期：" + myOrder!!.recordTime).split(" ")[0]

            // The order's own image name is used when it is set, otherwise the selected course's;
            // both go under the same host.
            picUrl = if (!TextUtils.isEmpty(myOrder!!.picUrl)) {
                "http://img.courses.example/" + myOrder!!.picUrl
            } else {
                "http://img.courses.example/" + selectCourseNew!!.picUrl
            }
        }
        tvName.text = courseName
        // tvMoney gets an extra leading space, while tvTotleMoney shows the same amount without
        // it.
        tvMoney.text = " " + courseMoney
        tvTotleMoney.text = courseMoney
        tvCourseTime.text = courseTime.split(" ").get(0)

        // Corners are rounded by 20 pixels. activity!! throws if BaseActivity's activity reference
        // is null.
        Glide.with(activity!!).load(picUrl).apply(RequestOptions.bitmapTransform(RoundedCorners(20))).into(ivcoursePics)
    }

    /**
     * Buy course ali.
     *
     * @param save the save
     */
    private fun buyCourseAli(save: MyOrderBean) {
        // Both pay calls send the same eight order fields as strings. The map goes through
        // CommonEncryptionUtils.getEncryptionMap, and the result is cast to HashMap<String,
        // String> for the api.
        val map = HashMap<String, Any>()
        map["amount"] = save.amount.toString()
        map["itemId"] = save.itemId.toString()
        map["id"] = save.id.toString()
        map["kcname"] = save.kcname.toString()
        map["price"] = save.price.toString()
        map["priceSum"] = save.priceSum.toString()
        map["orderNo"] = save.orderNo.toString()
        map["userId"] = save.userId.toString()
        val api = ServiceCreator.create(QuestionApi::class.java)
        // Errors are only logged, so a failed Alipay request leaves the screen unchanged and shows
        // no message.
        api.aliPay(CommonEncryptionUtils.getEncryptionMap(map) as HashMap<String, String>).compose(RetrofitUtils.transformer())
                .subscribe(object : Observer<AliPay> {
                    override fun onComplete() {
                        MyLog.Logd("getVideoSubCourseListByItemsId onComplete")
                    }

                    override fun onSubscribe(d: Disposable) {
                        MyLog.Logd("getVideoSubCourseListByItemsId onSubscribe")
                        disposables.add(d)
                    }

                    override fun onNext(t: AliPay) {
                        MyLog.Logd("getVideoSubCourseListByItemsId onNext is " + Gson().toJson(t))
                        // Alipay reports success or failure straight to this listener. Unlike the
                        // WeChat path, it has no cancel outcome.
                        WXPayClient.dealAliPay(activity, t.orderStr, object : WXPayClient.OnClickPayListener {
                            override fun onClickPaySucess() {
                                ARouter.getInstance().build("/questionlibrary/paydetailactivity").withInt("type", 1).navigation()
                                EventBus.getDefault().post(CourseDetailSignEvent(0))
                                finish()
                            }

                            override fun onClickPayFail() {
                                ARouter.getInstance().build("/questionlibrary/paydetailactivity").withInt("type", 3).navigation()
                                EventBus.getDefault().post(CourseDetailSignEvent(0))
                                finish()
                            }
                        })
                    }

                    override fun onError(e: Throwable) {
                        MyLog.Logd("getVideoSubCourseListByItemsId onError is " + Gson().toJson(e))
                    }
                })
    }

    /**
     * Buy course wx.
     *
     * @param save the save
     */
    private fun buyCourseWX(save: MyOrderBean) {
        // Builds the same eight-field body as buyCourseAli.
        val map = HashMap<String, Any>()
        map["amount"] = save.amount.toString()
        map["itemId"] = save.itemId.toString()
        map["id"] = save.id.toString()
        map["kcname"] = save.kcname.toString()
        map["price"] = save.price.toString()
        map["priceSum"] = save.priceSum.toString()
        map["orderNo"] = save.orderNo.toString()
        map["userId"] = save.userId.toString()
        val api = ServiceCreator.create(QuestionApi::class.java)
        api.wxPay(CommonEncryptionUtils.getEncryptionMap(map) as HashMap<String, String>).compose(RetrofitUtils.transformer())
                .subscribe(object : Observer<WXPay> {
                    override fun onComplete() {
                        MyLog.Logd("getVideoSubCourseListByItemsId onComplete")
                    }

                    override fun onSubscribe(d: Disposable) {
                        MyLog.Logd("getVideoSubCourseListByItemsId onSubscribe")
                        disposables.add(d)
                    }

                    override fun onNext(t: WXPay) {
                        MyLog.Logd("getVideoSubCourseListByItemsId onNext is " + Gson().toJson(t))
                        // Hands the signed prepay fields to the WeChat client. The result arrives
                        // later through the PayCallback listener set in initListener, not through
                        // this observer.
                        WXPayClient.dealWechatPay(activity!!, t.appid, t.partnerid, t.prepayid, t.noncestr, t.timeStamp, t.packageName, t.sign)
                    }

                    override fun onError(e: Throwable) {
                        MyLog.Logd("getVideoSubCourseListByItemsId onError is " + Gson().toJson(e))
                    }
                })
    }

    /**
     * Save course.
     */
    private fun saveCourse() {
        val map = HashMap<String, Any>()
        // A new order is always for one copy, so priceSum is set equal to price.
        map["amount"] = "1"
        // itemId carries the course id. The MyOrderBean that comes back supplies the id and
        // orderNo that the pay calls later send.
        map["itemId"] = selectCourseNew!!.id.toString()
        map["kcname"] = selectCourseNew!!.kcName.toString()
        map["price"] = selectCourseNew!!.price.toString()
        map["priceSum"] = selectCourseNew!!.price.toString()
        map["picUrl"] = selectCourseNew!!.picUrl.toString()
        val api = ServiceCreator.create(QuestionApi::class.java)
        api.saveOrder(CommonEncryptionUtils.getEncryptionMap(map) as HashMap<String, String>).compose(RetrofitUtils.transformer())
                .subscribe(object : Observer<MyOrderBean> {
                    override fun onComplete() {
                        MyLog.Logd("getVideoSubCourseListByItemsId onComplete")
                    }

                    override fun onSubscribe(d: Disposable) {
                        MyLog.Logd("getVideoSubCourseListByItemsId onSubscribe")
                        disposables.add(d)
                    }

                    override fun onNext(t: MyOrderBean) {
                        MyLog.Logd("getVideoSubCourseListByItemsId onNext is " + Gson().toJson(t))
                        // Storing the order here is what lets the pay button go ahead with a
                        // payment.
                        myOrder = t
                        initView()
                    }

                    override fun onError(e: Throwable) {
                        MyLog.Logd("getVideoSubCourseListByItemsId onError is " + Gson().toJson(e))
                        // Unlike the pay calls, a failed save is shown to the user as a toast. A
                        // null message shows as "null".
                        e.message.toString().showToastOnUiThread()
                    }
                })
    }
}
