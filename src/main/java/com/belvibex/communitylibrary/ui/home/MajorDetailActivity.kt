/*
 * Shows one major's detail screen. The route extras fill the public fields, and majorData must be
 * non-null before onCreate. onCreate sets the layout, then initView wires the widgets and builds
 * the college list adapter. After that, initData starts two independent requests: the first ten
 * colleges offering this major go into the list, and the major's own info goes into the top
 * section. Both subscriptions are collected in disposables, which onDestroy disposes.
 */
package com.belvibex.communitylibrary.ui.home

import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.bumptech.glide.Glide
import com.belvibex.communitylibrary.R
import com.belvibex.communitylibrary.api.HomeApi
import com.belvibex.communitylibrary.ui.home.adapter.SchoolListRecycleViewAdapter
import com.belvibex.eduol.wxapi.WXPayClient
import com.belvibex.runtimelibrary.BaseActivity
import com.belvibex.runtimelibrary.Zsb
import com.belvibex.runtimelibrary.common.OnItemViewClickListener
import com.belvibex.runtimelibrary.common.network.RetrofitUtils
import com.belvibex.runtimelibrary.common.network.ServiceCreator
import com.belvibex.runtimelibrary.model.CollegeDataBean
import com.belvibex.runtimelibrary.model.CollegeListDataBean
import com.belvibex.runtimelibrary.model.MajorInfo
import com.belvibex.runtimelibrary.model.MajorInfos
import com.belvibex.runtimelibrary.ui.login.LoginUtil
import com.belvibex.runtimelibrary.util.MyLog.Logd
import com.belvibex.runtimelibrary.util.dialog.ShareDialog
import com.belvibex.runtimelibrary.util.showToast
import com.google.gson.Gson
import com.prilanor.umeng.Platform
import com.prilanor.umeng.UmengShare
import io.reactivex.Observer
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import kotlinx.android.synthetic.main.activity_school_or_major_detail.*

@Route(path = "/communitylibrary/schoolormajordetailactivity")
class MajorDetailActivity<T> : BaseActivity() {

    // Read from the "type" extra and stays -1 when the extra is absent; here it only appears in
    // log messages.
    @JvmField
    var type: Int = -1

    // Read from the "collegeInfo" extra.
    @JvmField
    var schoolData: CollegeDataBean? = null

    // Read from the "majorInfo" extra; initView and initData dereference it with !!, so the screen
    // throws a NullPointerException at creation if the extra is missing.
    @JvmField
    var majorData: MajorInfo? = null

    // Assigned in initSchool, which initView runs before initData starts the request whose onNext
    // uses this adapter.
    private lateinit var recrclerViewAdapter: SchoolListRecycleViewAdapter
    // Handed to the adapter at construction; onNext then swaps in the response's list and
    // re-assigns it to the adapter.
    private var dataList = ArrayList<CollegeDataBean>()
    private val disposables = CompositeDisposable()
    // Expand state of the overview block in header: while true, the next tap on tvOpenText shows
    // the second overview view and flips this to false.
    private var click = true
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout must be set before initView, because the synthetic view properties look their
        // views up in it.
        setContentView(R.layout.activity_school_or_major_detail)
        initView()
        // Runs after initView so recrclerViewAdapter is already assigned when a response arrives.
        initData()
    }

    override fun onDestroy() {
        // Cancels any request still running, so a late response cannot touch views of a destroyed
        // screen.
        disposables.dispose()
        super.onDestroy()
    }


    // Rebuilds the overview block inside flviewDetial: it clears old children, inflates the block,
    // fills four labelled rows and wires the expand and close taps.
    private fun header(majorInfo: MajorInfos?) {
        if (flviewDetial != null) flviewDetial.removeAllViews()
        val fragment = LayoutInflater.from(activity!!).inflate(R.layout.school_or_major_detail_text2, null, false)
        val tvSubordinate_branch_class = fragment.findViewById<TextView>(R.id.tv_Subordinate_branch_class)
        val tv_subject_of_examination = fragment.findViewById<TextView>(R.id.tv_subject_of_examination)
        val tv_Professional_Overview = fragment.findViewById<TextView>(R.id.tv_Professional_Overview)
        val tv_Professional_Overview_one = fragment.findViewById<TextView>(R.id.tv_Professional_Overview_one)
        val tvOpenText = fragment.findViewById<TextView>(R.id.tvOpenText)
        val tvCloseText = fragment.findViewById<TextView>(R.id.tvCloseText)
        // The class row falls back to majorData's subclass when majorInfo is null or its subclass
        // is empty; if both are missing, only the label shows.
        if (majorInfo != null && !majorInfo.subclass.isNullOrEmpty()) {
            tvSubordinate_branch_class.text = textMajorColor("所属科类：" + majorInfo.subclass)
        } else tvSubordinate_branch_class.text = textMajorColor("所属科类：" + (if (majorData != null) majorData!!.subclass else ""))
        // A null majorInfo leaves just the label, so textMajorColor still has its five characters
        // to color.
        tv_subject_of_examination.text = textMajorColor("考试科目：" + (majorInfo?.subjects ?: ""))
        tv_Professional_Overview.text = textMajorColor("专业概述：" + (majorInfo?.summarize ?: ""))
        // Both overview views carry the same text; the taps below only switch which one is
        // visible.
        tv_Professional_Overview_one.text = textMajorColor("专业概述：" + (majorInfo?.summarize ?: ""))

        tvOpenText.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Each tap alternates the state: the first hides the first view, shows the second
                // and sets the down icon; the next reverses all three.
                if (click) {
                    tv_Professional_Overview.visibility = View.GONE
                    tv_Professional_Overview_one.visibility = View.VISIBLE
                    textDrawable(tvOpenText, R.mipmap.icon_detail_down)
                    click = false
                } else {
                    textDrawable(tvOpenText, R.mipmap.icon_detail_up)
                    tv_Professional_Overview.visibility = View.VISIBLE
                    tv_Professional_Overview_one.visibility = View.GONE
                    click = true
                }
            }

        })
        // Restores the first view without resetting click or the icon.
        tvCloseText.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                tv_Professional_Overview.visibility = View.VISIBLE
                tv_Professional_Overview_one.visibility = View.GONE
            }

        })

        flviewDetial.addView(fragment)
    }

    // Bounds must be set because setCompoundDrawables draws with the drawable's existing bounds;
    // here they are sized to its minimum width and height. The padding is in pixels.
    private fun textDrawable(tvOpenText: TextView, iconUp: Int) {
        var drawable = resources.getDrawable(iconUp)
        drawable.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
        tvOpenText.setCompoundDrawables(drawable, null, null, null)
        tvOpenText.compoundDrawablePadding = 5
    }

    // Colors the first five characters, which are exactly the four-character label and the
    // full-width colon used by every caller; for example, in "考试科目：数学" only "考试科目：" is colored. A
    // string shorter than five characters would make setSpan throw.
    private fun textMajorColor(tvText: String): SpannableString {
        val sp = SpannableString(tvText)
        sp.setSpan(ForegroundColorSpan(getColor(R.color.text_00B07F)),
            0, 5,
            Spannable.SPAN_EXCLUSIVE_INCLUSIVE
        )
        return sp
    }

    private fun initView() {
        // initSchool runs early so the adapter exists before any request completes.
        tvTitle.text = "专业预览"
        initSchool()
        textView.text = "专业介绍"
        // Uses the count from the route extra until the requests return.
        infoTextView.text = "可报考院校：" + majorData!!.collegeNum
        moreTextView.text = "查看更多院校"
        moreTextView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Opens the school list filtered by this major, then finishes so back skips this
                // screen. The list's type is its rows' kind: 1, colleges.
                ARouter.getInstance().build("/communitylibrary/schoollistactivity")
                    .withInt("type", 1)
                    .withInt("majorId", majorData!!.id)
                    .navigation()
                finish()
            }

        })


        // The back icon only closes this screen.
        backImageView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                finish()
            }

        })

        shareImageView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                shareDialog()
            }

        })
        // Requires a logged-in user and a chosen city (cityId -1 means none chosen) before it
        // opens the web view with type 1; otherwise it shows a toast or the login tip.
        ivShare.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (Zsb.isLogin()) {
                    if (Zsb.cityId == -1) {
                        showToast("请先选择城市")
                        return
                    }
                    ARouter.getInstance().build("/runtimelibrary/webviewactivity")
                        .withInt("type", 1)
                        .navigation()
                } else {
                    LoginUtil.showLoginTip()
                }
            }

        })
        // A tap on the overview container opens the mini program page.
        flviewDetial.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                WXPayClient.showMiniProgram(activity, "home/pages/wechat/page")
            }

        })
    }


    // Builds the share dialog from the shared title, description and URL in Zsb; the listener only
    // logs the result.
    private fun shareDialog() {
        ShareDialog.Builder(activity)
            .setShareTitle(Zsb.shareTitle)
            .setShareDescription(Zsb.shareDescription)
            .setShareLogo(R.mipmap.icon_app_logo)
            .setShareUrl(Zsb.shareUrl)
            .setShareUrl()
            .setListener(object : UmengShare.OnShareListener {
                override fun onSucceed(platform: Platform?) {
                    Logd("分享 onSucceed")
                }

                override fun onError(platform: Platform?, t: Throwable?) {
                    Logd("分享 onError")
                }

                override fun onCancel(platform: Platform?) {
                    Logd("分享 onCancel")
                }

            }).show()
    }

    // Builds the college list adapter over dataList. Tapping a row opens the detail route with
    // type 1 and the tapped college as "collegeInfo", then finishes this screen.
    private fun initSchool() {
        recrclerViewAdapter = SchoolListRecycleViewAdapter(
            activity!!, dataList, 2,
            object : OnItemViewClickListener<CollegeDataBean> {
                override fun onItemViewClick(position: Int, data: CollegeDataBean) {
                    ARouter.getInstance().build("/communitylibrary/schoolormajordetailactivity")
                        .withInt("type", 1)
                        .withSerializable("collegeInfo", data)
                        .navigation()
                    finish()
                }
            }
        )
        recyclerView.adapter = recrclerViewAdapter
        recyclerView.layoutManager = LinearLayoutManager(
            activity!!,
            RecyclerView.VERTICAL, false
        )
        // Lets the list scroll with its enclosing container instead of on its own.
        recyclerView.isNestedScrollingEnabled = false
    }

    // Fills the top section from the response; a null response throws at the image load.
    private fun setMajorData(majorData: MajorInfos?) {
        Glide.with(this).load(majorData!!.majorImgUrl).into(imageImageView)
        nameTextView.text = majorData?.name
        val collegeNum = majorData?.collegeNum
        tvClassType.text = "所属科类：" + majorData?.subclass
        tvKaoshi.text = "考试科目：" + majorData?.subjects
        tvContent.text = majorData?.summarize.toString()
    }

    // The two requests are independent, so their responses can arrive in either order.
    private fun initData() {
        // Requests page 1 with 10 rows for the current city and this major.
        ServiceCreator.create(HomeApi::class.java)
            .getCollegeList(
                Zsb.cityId, 1, 10,
                majorData!!.id
            )
            .compose(RetrofitUtils.transformer())
            .subscribe(object : Observer<CollegeListDataBean> {
                override fun onComplete() {
                    Logd("getCollegeList is onComplete")
                }

                override fun onSubscribe(d: Disposable) {
                    Logd("getCollegeList is onSubscribe")
                    disposables.add(d)
                }

                override fun onNext(t: CollegeListDataBean) {
                    Logd("type is $type getCollegeList onNext is ${Gson().toJson(t)}")
                    // Clears the old rows before the field is pointed at the response's list, and
                    // the adapter is then given that list.
                    dataList.clear()
                    dataList = t.list
                    recrclerViewAdapter.data = dataList
                    recrclerViewAdapter.notifyDataSetChanged()
                    // A total of 10 or fewer fits in the first page and hides "more"; for example,
                    // 10 hides it and 11 shows it.
                    if (t.total <= 10) {
                        moreTextView.visibility = View.GONE
                    } else {
                        moreTextView.visibility = View.VISIBLE
                    }
                }

                // Errors are only logged, so the list keeps whatever it showed before.
                override fun onError(e: Throwable) {
                    Logd("type is $type getCollegeList onError is ${Gson().toJson(e)}")
                }
            })

        // Loads the major's own details for the current city.
        ServiceCreator.create(HomeApi::class.java)
            .getMajorInfo(majorData!!.id, Zsb.cityId)
            .compose(RetrofitUtils.transformer())
            .subscribe(object : Observer<MajorInfos> {
                override fun onComplete() {
                    Logd("getCollegeList is onComplete")
                }

                override fun onSubscribe(d: Disposable) {
                    Logd("getCollegeList is onSubscribe")
                    disposables.add(d)
                }

                override fun onNext(t: MajorInfos) {
                    Logd("type is $type getCollegeList onNext is ${Gson().toJson(t)}")
                    // Fills the top section; header is not called here.
                    setMajorData(t)
                }

                override fun onError(e: Throwable) {
                    Logd("type is $type getCollegeList onError is ${Gson().toJson(e)}")
                }
            })
    }
}
