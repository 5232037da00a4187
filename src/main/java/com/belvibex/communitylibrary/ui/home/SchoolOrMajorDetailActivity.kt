/*
 * Shows a college preview screen with a header (image, name, ownership type, major count), a
 * collapsible description and a short list of the college's majors loaded from the server.
 * onCreate and onRestart both run initView, initData and initDetial in that order. initView has to
 * come first because initMajor creates majorAdapter, which the onNext callback in initData writes
 * to. schoolData must be set before onCreate, since several steps dereference it with !!. At most
 * one major-list request is kept in majorDisposable; it is disposed on re-subscribe and in
 * onDestroy.
 */
package com.belvibex.communitylibrary.ui.home

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.arouter.launcher.ARouter
import com.bumptech.glide.Glide
import com.belvibex.communitylibrary.R
import com.belvibex.communitylibrary.api.HomeApi
import com.belvibex.communitylibrary.ui.home.adapter.MajorListAdapter
import com.belvibex.eduol.wxapi.WXPayClient
import com.belvibex.runtimelibrary.BaseActivity
import com.belvibex.runtimelibrary.Zsb
import com.belvibex.runtimelibrary.common.OnItemViewClickListener
import com.belvibex.runtimelibrary.common.network.RetrofitUtils
import com.belvibex.runtimelibrary.common.network.ServiceCreator
import com.belvibex.runtimelibrary.model.CollegeDataBean
import com.belvibex.runtimelibrary.model.MajorInfo
import com.belvibex.runtimelibrary.model.MajorListDataBean
import com.belvibex.runtimelibrary.ui.login.LoginUtil
import com.belvibex.runtimelibrary.util.MyLog
import com.belvibex.runtimelibrary.util.dialog.ShareDialog
import com.belvibex.runtimelibrary.util.showToast
import com.google.gson.Gson
import com.prilanor.umeng.Platform
import com.prilanor.umeng.UmengShare
import io.reactivex.Observer
import io.reactivex.disposables.Disposable

/**
 * description:院校/详情
 */
class SchoolOrMajorDetailActivity<T> : BaseActivity() {
    /**
     * Filled from the "type" intent extra and defaults to -1. It only shows up in log messages,
     * because the when in onNext has just an else branch.
     */
    @JvmField
    var type = -1

    /**
     * Read with !! in setSchoolData, initData and the more-majors click, so a null value here
     * crashes the screen on open.
     */
    @JvmField
    var schoolData: CollegeDataBean? = null

    /**
     * Replaced wholesale by the response list in onNext rather than appended to.
     */
    private var mjordataList = mutableListOf<MajorInfo>()

    /**
     * Assigned in initMajor; initData's onNext relies on initView having run first.
     */
    private lateinit var majorAdapter: MajorListAdapter
    /**
     * True means the collapsed state, with tvDuration visible. initDetial resets it to true each
     * time it rebuilds the description block.
     */
    private var click = true
    /**
     * Holds the current major-list subscription so it can be cancelled.
     */
    private var majorDisposable: Disposable? = null

    /**
     * Filled from the "majorInfo" intent extra; no method shown here reads it.
     */
    @JvmField
    var majorData: MajorInfo? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_school_or_major_detail)
        initView()
        initData()
        initDetial()
    }

    /**
     * Rebuilds every view and repeats the major-list request each time the activity returns from
     * the stopped state.
     */
    override fun onRestart() {
        super.onRestart()
        initView()
        initData()
        initDetial()
    }

    override fun onDestroy() {
        // Disposing first keeps the request's callbacks from touching views after the activity is
        // destroyed.
        majorDisposable?.dispose()
        super.onDestroy()
    }

    /**
     * Rebuilds the description block inside flDetail and sets both TextViews to the same
     * description. The toggle then switches which of the two is visible.
     */
    private fun initDetial() {
        findViewById<FrameLayout>(R.id.flDetail).visibility = View.VISIBLE
        findViewById<ConstraintLayout>(R.id.cll).visibility = View.GONE
        click = true

        if (findViewById<FrameLayout>(R.id.flDetail) != null) {
            // Clearing the old content keeps a second copy from stacking up when onRestart calls
            // this again.
            findViewById<FrameLayout>(R.id.flDetail).removeAllViews()
        }
        val view = LayoutInflater.from(activity!!).inflate(R.layout.school_or_major_detial_text, null, false)
        val tvDuration = view.findViewById<TextView>(R.id.tv_duration)
        val tvDurationOne = view.findViewById<TextView>(R.id.tv_duration_one)
        val tvDetailUp = view.findViewById<TextView>(R.id.tvDetailUp)
        schoolData?.let {
            tvDuration.text = it.description
            tvDurationOne.text = it.description
        }

        // On the first tap click is true, so tvDuration is hidden, tvDurationOne is shown and the
        // label switches. The next tap reverses all of this.
        tvDetailUp.setOnClickListener {
            if (click) {
                tvDuration.visibility = View.GONE
                tvDurationOne.visibility = View.VISIBLE
                click = false
                tvDetailUp.text = "收起详情"
            } else {
                tvDuration.visibility = View.VISIBLE
                tvDurationOne.visibility = View.GONE
                click = true
                tvDetailUp.text = "展开详情"
            }
        }
        findViewById<FrameLayout>(R.id.flDetail).addView(view)

    }

    private fun textDrawable(textView: TextView, icon: Int) {
        val utilsRome = resources.getDrawable(icon)
        // setCompoundDrawables draws nothing unless bounds are set, so the drawable's minimum size
        // is used as its bounds.
        utilsRome.setBounds(0, 0, utilsRome.minimumWidth, utilsRome.minimumHeight) //设置边界
        textView.setCompoundDrawables(utilsRome, null, null, null) //画在左边
        textView.compoundDrawablePadding = 5 //设置图片和text之间的间距

    }


    private fun initView() {
        setSchoolData()//设置院校头部详情
        initMajor()//设置院校专业信息
        findViewById<TextView>(R.id.tvTitle).text = "院校预览"
        findViewById<TextView>(R.id.textView).text = "院校介绍"


        // Opens the major list for this school with smtype 1, then finishes this screen so Back
        // does not return to it.
        findViewById<TextView>(R.id.moreTextView).let {
            it.text = "查看更多专业"
            it.setOnClickListener {
                ARouter.getInstance().build("/communitylibrary/majorlistactivity").withInt("smtype", 1).withInt(
                    "schoolId", schoolData!!.id
                ).navigation()
                finish()
            }
        }
        findViewById<ImageView>(R.id.backImageView).setOnClickListener { finish() }
        findViewById<ImageView>(R.id.shareImageView).setOnClickListener {
            //分享
            shareDialog()
        }
        findViewById<ImageView>(R.id.ivShare).setOnClickListener {
            // The web view opens only for a logged-in user who has chosen a city. A cityId of -1
            // means no city is chosen and shows a toast; a logged-out user gets the login prompt.
            if (Zsb.isLogin()) {
                if (Zsb.cityId == -1) {
                    showToast("请先选择城市")
                    return@setOnClickListener
                }
                ARouter.getInstance().build("/runtimelibrary/webviewactivity").withInt("type", 1).navigation()
            } else {
                LoginUtil.showLoginTip()
            }

        }
        findViewById<FrameLayout>(R.id.flviewDetial).setOnClickListener {
            WXPayClient.showMiniProgram(activity,"home/pages/wechat/page"); }

    }

    private fun shareDialog() {
        // The share listener only logs the outcome; no result changes the screen.
        ShareDialog.Builder(activity).setShareTitle(Zsb.shareTitle)
            .setShareDescription(Zsb.shareDescription).setShareLogo(R.mipmap.icon_app_logo)
            .setShareUrl(Zsb.shareUrl).setShareUrl()
            .setListener(object : UmengShare.OnShareListener {
                override fun onSucceed(platform: Platform?) {
                    MyLog.Logd("分享 onSucceed")
                }

                override fun onError(platform: Platform?, t: Throwable?) {
                    MyLog.Logd("分享 onError")
                }

                override fun onCancel(platform: Platform?) {
                    MyLog.Logd("分享 onCancel")
                }

            }).show()
    }

    /**
     * Binds the adapter to mjordataList and supplies two click callbacks. The three-argument
     * callback opens the major detail screen with type 2 and finishes this one. The two-argument
     * callback opens the sign-up web page, whose query carries the chosen city id and phone
     * number, or shows the login prompt if nobody is logged in.
     */
    private fun initMajor() {
        majorAdapter = MajorListAdapter(
            activity!!, mjordataList, true, object :
                OnItemViewClickListener<MajorInfo> {
                override fun onItemViewClick(index: Int, position: Int, data: MajorInfo) {
                    ARouter.getInstance().build("/communitylibrary/majordetailactivity").withInt("type", 2)
                        .withSerializable("majorInfo", data).navigation()
                    finish()
                }

                override fun onItemViewClick(position: Int, data: MajorInfo) {
                    if (Zsb.isLogin()) {
                        ARouter.getInstance().build("/runtimelibrary/webviewactivity").withInt("type", 11)
                            .withString("urll", "https://apply.example/gxplatform/zsbhtml/h5/applyonline/applyonline.html?type=1&provinceId=${Zsb.cityId}&phone=${Zsb.phoneNum}")
                            .withString("title", "报名入口")
                            .navigation()
                    } else {
                        LoginUtil.showLoginTip()
                    }

                }

            })
        findViewById<RecyclerView>(R.id.recyclerView).run {
            adapter = majorAdapter
            layoutManager = LinearLayoutManager(activity!!, LinearLayoutManager.VERTICAL, false)
            isNestedScrollingEnabled = false
        }
    }

    /**
     * A type of 0 shows the public ownership label; any other value shows the private label.
     */
    private fun setSchoolData() {
        Glide.with(this).load(if (schoolData != null) schoolData!!.imgUrl else "").into(findViewById<ImageView>(R.id.imageImageView))
        findViewById<TextView>(R.id.nameTextView).text = schoolData!!.name
        findViewById<TextView>(R.id.infoTextView).text = "办学性质：${if (schoolData!!.type == 0) "公办" else "民办"}        专业：${schoolData!!.majorNum}"
    }

    /**
     * Requests page 1 with 10 items of this school's majors for the chosen city.
     */
    private fun initData() {
        //获取专业列表数据
        ServiceCreator.create(HomeApi::class.java).getMajorList(Zsb.cityId, 1, 10, schoolData!!.id)
            .compose(
            RetrofitUtils.transformer()
            ).subscribe(object : Observer<MajorListDataBean> {
                override fun onComplete() {
                    MyLog.Logd("getMajorList is onComplete")
                }

                override fun onSubscribe(d: Disposable) {
                    MyLog.Logd("getMajorList is onSubscribe")
                    // A repeated call from onRestart cancels the earlier request, so only the
                    // newest response updates the list.
                    majorDisposable?.dispose()
                    majorDisposable = d
                }

                override fun onNext(t: MajorListDataBean) {
                    MyLog.Logd("type is $type getMajorList onNext is ${Gson().toJson(t)}")
                    mjordataList = t.list
                    when (type) {
                        else -> {
                            majorAdapter.dataList = mjordataList
                            majorAdapter.notifyDataSetChanged()
                            // Only the first page of 10 is shown. With total 8 everything already
                            // fits and the more link is hidden; with total 25 the link is shown.
                            if (t.total <= 10) {
                                findViewById<TextView>(R.id.moreTextView).visibility =
                                    View.GONE
                            } else {
                                findViewById<TextView>(R.id.moreTextView).visibility =
                                    View.VISIBLE
                            }
                        }
                    }
                }

                override fun onError(e: Throwable) {
                    // Errors are only logged, so the list keeps whatever it showed before.
                    MyLog.Logd("type is $type getMajorList onError is ${Gson().toJson(e)}")
                }

            })
    }
}
