/*
 * Shows the user profile tab: it fetches the current user's profile from UserApi, keeps it in
 * userInfo, and renders it into the header, counters and sign-in icon. onActivityCreated attaches
 * the click listeners first and then starts the first fetch. UploadUserInfoEvent,
 * UpdataCityInfoEvent and OutLoginEvent, and the tab becoming visible while no profile is loaded,
 * all start the fetch again. Most click targets open a route only when Zsb reports a login and a
 * profile with a non-zero id is loaded; otherwise they show the login tip. Rendering also writes
 * the nickname and credits back into Zsb.
 */
package com.belvibex.userlibrary.ui.userpage

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.alibaba.android.arouter.launcher.ARouter
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.request.RequestOptions
import com.belvibex.eduol.wxapi.WXPayClient
import com.belvibex.runtimelibrary.BaseFragment
import com.belvibex.runtimelibrary.Zsb
import com.belvibex.runtimelibrary.common.network.RetrofitUtils
import com.belvibex.runtimelibrary.common.network.ServiceCreator
import com.belvibex.runtimelibrary.event.MessageEvent
import com.belvibex.runtimelibrary.event.OutLoginEvent
import com.belvibex.runtimelibrary.event.UpdataCityInfoEvent
import com.belvibex.runtimelibrary.event.UploadUserInfoEvent
import com.belvibex.runtimelibrary.model.FollwersRow
import com.belvibex.runtimelibrary.ui.login.LoginUtil
import com.belvibex.runtimelibrary.util.MyLog
import com.belvibex.runtimelibrary.util.SharedUtil
import com.belvibex.runtimelibrary.util.StatusBarColorUtil
import com.belvibex.runtimelibrary.util.dialog.ShareDialog
import com.belvibex.runtimelibrary.util.showToast
import com.belvibex.userlibrary.R
import com.belvibex.userlibrary.api.UserApi
import com.google.gson.Gson
import com.lxj.xpopup.XPopup
import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import org.greenrobot.eventbus.Subscribe

class UserFragment : BaseFragment() {

    /**
     * Inflates the layout and hands it to BaseFragment's onCreateView(View) overload, whose return
     * value becomes the fragment's root view.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val contentView = inflater.inflate(R.layout.fragment_user_layout, container, false)
        return super.onCreateView(contentView)
    }

    /**
     * Last profile received. It is null before the first response, after a failed request, or when
     * the server returns id -1. The click handlers also treat id 0 as not logged in.
     */
    private var userInfo: FollwersRow? = null

    /**
     * Subscription of the profile request now running. It is kept so that a newer initData call or
     * onDestroy can cancel it.
     */
    private var userMsgDisposable: Disposable? = null

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        StatusBarColorUtil.setTranslucentForImageView(requireActivity(), 0, requireView().findViewById<ConstraintLayout>(R.id.constraintLayoutOne))

        // Listeners are attached before the fetch starts. setUserInfo only fills in text and
        // images, so the order does not change what gets rendered.
        initView()

        initData()
    }


    /**
     * Can be called by a pager before the fragment is attached, hence the activity check. When the
     * tab is shown, the credits label is refreshed from the Zsb cache. A fetch is also retried if
     * no profile is loaded, for example after an earlier error or an id -1 response.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        if (isVisibleToUser && activity != null) {
            if (Zsb.isLogin()) {
                // Zsb.credits is written by setUserInfo, so this shows the credits from the last
                // successful load, or whatever value other code has stored there.
                requireView().findViewById<TextView>(R.id.gradeTextView).text = "学分：" + Zsb.credits
            }
            if (userInfo == null) {
                initData()
            }
        }
    }

    /**
     * Wires every click target in the page. Nearly all of them use the same gate: Zsb.isLogin() is
     * true, userInfo is non-null, and its id is not 0. Any failure shows LoginUtil's login tip
     * instead of navigating.
     */
    private fun initView() {

        requireView().findViewById<ImageView>(R.id.userPhoneImageView).setOnClickListener {
            if (Zsb.isLogin()) {
                // A cityId of -1 means no city has been chosen. The user gets a toast and the web
                // page is not opened.
                if (Zsb.cityId == -1) {
                    showToast("请先选择城市")
                    return@setOnClickListener
                }
                ARouter.getInstance().build("/runtimelibrary/webviewactivity").withInt("type", 1).navigation()
            } else {
                LoginUtil.showLoginTip()
            }
        }

        requireView().findViewById<TextView>(R.id.issueTextView).setOnClickListener {
            if (Zsb.isLogin() && userInfo != null && userInfo!!.id != 0) {
                ARouter.getInstance().build("/userlibrary/draftactivitynew").navigation()
            } else {
                LoginUtil.showLoginTip()
            }
        }

        requireView().findViewById<TextView>(R.id.followingTextView).setOnClickListener {
            if (Zsb.isLogin() && userInfo != null && userInfo!!.id != 0) {
                // The same route serves both lists. type 1 here is the following list; the
                // followers handler below passes type 2.
                ARouter.getInstance().build("/userlibrary/followorfollwersactivity").withInt("type", 1).navigation()
            } else {
                LoginUtil.showLoginTip()
            }
        }

        requireView().findViewById<TextView>(R.id.followersTextView).setOnClickListener {
            if (Zsb.isLogin() && userInfo != null && userInfo!!.id != 0) {
                ARouter.getInstance().build("/userlibrary/followorfollwersactivity").withInt("type", 2).navigation()
            } else {
                LoginUtil.showLoginTip()
            }
        }

        requireView().findViewById<ImageView>(R.id.singImageView).setOnClickListener {
            if (Zsb.isLogin() && userInfo != null && userInfo!!.id != 0) {
                if (userInfo != null) {
                    // The loaded profile's todayCredit travels as an extra to the task page. The
                    // same route and extra are used by renwuImageView and ivCenter.
                    ARouter.getInstance().build("/userlibrary/taskactivitynew").withInt("todayCredit", userInfo!!.todayCredit).navigation()
                } else {
                    LoginUtil.showLoginTip()
                }
            } else {
                LoginUtil.showLoginTip()
            }
        }

        requireView().findViewById<TextView>(R.id.feedbackTextView).setOnClickListener {
            if (Zsb.isLogin() && userInfo != null && userInfo!!.id != 0) {
                ARouter.getInstance().build("/userlibrary/feedbackactivity").navigation()
            } else {
                LoginUtil.showLoginTip()
            }
        }

        requireView().findViewById<TextView>(R.id.settingTextView).setOnClickListener {
            if (Zsb.isLogin() && userInfo != null && userInfo!!.id != 0) {
                ARouter.getInstance().build("/userlibrary/settingactivity").navigation()
            } else {
                LoginUtil.showLoginTip()
            }
        }


        requireView().findViewById<LinearLayout>(R.id.userLinearLayout).setOnClickListener {
            if (Zsb.isLogin() && userInfo != null && userInfo!!.id != 0) {
                // Even past the gate, a Zsb.uersId of "-1" sends the user to the login screen
                // instead of the profile editor.
                if ("-1" != Zsb.uersId && userInfo != null) {
                    // The whole profile object is passed as a Serializable extra under "userinfo".
                    ARouter.getInstance().build("/userlibrary/userinfoactivity").withSerializable("userinfo", userInfo).navigation()
                } else {
                    ARouter.getInstance().build("/userloginlibrary/loginactivity").navigation()
                }
            } else {
                LoginUtil.showLoginTip()
            }
        }

        requireView().findViewById<ImageView>(R.id.userPicImageView).setOnClickListener {
            if (Zsb.isLogin() && userInfo != null && userInfo!!.id != 0) {
                if ("-1" != Zsb.uersId && userInfo != null) {
                    // Same behaviour as the userLinearLayout handler, so tapping the avatar and
                    // tapping the name row lead to the same screen.
                    ARouter.getInstance().build("/userlibrary/userinfoactivity").withSerializable("userinfo", userInfo).navigation()
                } else {
                    ARouter.getInstance().build("/userloginlibrary/loginactivity").navigation()
                }
            } else {
                LoginUtil.showLoginTip()
            }

        }

        requireView().findViewById<TextView>(R.id.textViewCach).setOnClickListener {
            if (Zsb.isLogin() && userInfo != null && userInfo!!.id != 0) {
                ARouter.getInstance().build("/runtimelibrary/videocacheactivity").navigation()
            } else {
                LoginUtil.showLoginTip()
            }
        }

        requireView().findViewById<ImageView>(R.id.renwuImageView).setOnClickListener {
            if (Zsb.isLogin() && userInfo != null && userInfo!!.id != 0) {
                if (userInfo != null) {
                    ARouter.getInstance().build("/userlibrary/taskactivitynew").withInt("todayCredit", userInfo!!.todayCredit).navigation()
                } else {
                    LoginUtil.showLoginTip()
                }
            } else {
                LoginUtil.showLoginTip()
            }

        }

        requireView().findViewById<ImageView>(R.id.ivCenter).setOnClickListener {
            if (Zsb.isLogin() && userInfo != null && userInfo!!.id != 0) {
                if (userInfo != null) {
                    ARouter.getInstance().build("/userlibrary/taskactivitynew").withInt("todayCredit", userInfo!!.todayCredit).navigation()
                } else {
                    LoginUtil.showLoginTip()
                }
            } else {
                LoginUtil.showLoginTip()
            }

        }

        requireView().findViewById<ImageView>(R.id.inviteImageView).setOnClickListener {
            // Opens a WeChat mini program page through WXPayClient. Unlike the other targets, it
            // needs no login and no loaded profile.
            WXPayClient.showMiniProgram(activity as Context, "pages/credit_activity/assist/page")

        }


        requireView().findViewById<TextView>(R.id.draftTextView).setOnClickListener {
            if (Zsb.isLogin() && userInfo != null && userInfo!!.id != 0) {
                // This uses the draftactivity route with type 5, which is a different route from
                // the draftactivitynew route opened by issueTextView.
                ARouter.getInstance().build("/userlibrary/draftactivity").withInt("type", 5).navigation()
            } else {
                LoginUtil.showLoginTip()
            }
        }
        requireView().findViewById<TextView>(R.id.tvOrderList).setOnClickListener {
            if (Zsb.isLogin() && userInfo != null && userInfo!!.id != 0) {
                ARouter.getInstance().build("/userlibrary/mineorderactivity").navigation()
            } else {
                LoginUtil.showLoginTip()
            }
        }

        requireView().findViewById<ImageView>(R.id.shareTextView).setOnClickListener {
            shareDialog("", 2, "pages/home/index/page")
        }
    }

    /**
     * Shows a ShareDialog that uses url as both its title and its description, with the app logo.
     * SharedUtil.shareInterface() is then called right after show() returns.
     */
    private fun shareDialog(url: String, type: Int, route: String) {
        ShareDialog.Builder(activity as Context, false)
                .setmShareTitle(url)
                .setmShareDescription(url)
                .setShareLogo(R.mipmap.icon_app_logo)
                .show()
        SharedUtil.shareInterface()
    }

    /**
     * Shows UserSignPop through XPopup, with num converted to a string.
     */
    private fun initSign(num: Int) {
        XPopup.Builder(activity!!).asCustom(UserSignPop(activity!!, "$num")).show()
    }

    /**
     * The previous request is disposed first so that an older response cannot overwrite userInfo
     * after a newer request starts. The result, or an error, always ends in setUserInfo, so the
     * page is redrawn either way.
     */
    private fun initData() {
        userMsgDisposable?.dispose()
        ServiceCreator.create(UserApi::class.java).getUserMsgNoLogin()
                .compose(RetrofitUtils.transformer())
                .subscribe(object : Observer<FollwersRow> {
                    override fun onComplete() {
                        MyLog.Logd("getUserMsgNoLogin onComplete")

                    }

                    override fun onSubscribe(d: Disposable) {

                        MyLog.Logd("getUserMsgNoLogin onSubscribe")
                        // Stored so the next initData call or onDestroy can dispose this request.
                        userMsgDisposable = d
                    }

                    override fun onNext(t: FollwersRow) {

                        MyLog.Logd("getUserMsgNoLogin onNext is " + Gson().toJson(t))
                        userInfo = t
                        // An id of -1 from the server is handled like no user: userInfo is cleared
                        // and the logged-out layout is drawn.
                        if (t.id == -1) {
                            userInfo = null
                        }
                        setUserInfo()

                    }

                    override fun onError(e: Throwable) {

                        MyLog.Logd("getUserMsgNoLogin onError is " + Gson().toJson(e))
                        // On any failure the page falls back to the logged-out layout, and the
                        // click gates then show the login tip.
                        userInfo = null
                        setUserInfo()
                    }
                })
    }

    /**
     * Renders userInfo into the views. It returns early when the fragment has no activity or view,
     * because a network response can arrive after the view is gone.
     */
    private fun setUserInfo() {
        if (activity == null || view == null) {
            return
        }
        if (userInfo == null) {
            // Resets the avatar with a circle crop, using the user placeholder as the error image,
            // so no previous user's photo stays visible.
            Glide.with(activity!!).load("").apply(RequestOptions.bitmapTransform(CircleCrop()).error(R.mipmap.icon_user_placeholder)).into(requireView().findViewById<ImageView>(R.id.userPicImageView))
            requireView().findViewById<TextView>(R.id.nameTextView).text = "未登录"
            // Credits, release, following and follower labels are reset to an empty credit value
            // and zero counts.
            requireView().findViewById<TextView>(R.id.gradeTextView).text = "学分："
            requireView().findViewById<TextView>(R.id.issueTextView).text = "0\n发布"
            requireView().findViewById<TextView>(R.id.followingTextView).text = "0\n关注"
            requireView().findViewById<TextView>(R.id.followersTextView).text = "0\n粉丝"
            Glide.with(activity!!).load(R.mipmap.icon_sign_no_my).into(requireView().findViewById<ImageView>(R.id.singImageView))
        } else {
            Glide.with(activity!!).load(userInfo!!.photoUrl).apply(RequestOptions.bitmapTransform(CircleCrop()).error(R.mipmap.icon_user_placeholder)).into(requireView().findViewById<ImageView>(R.id.userPicImageView))
            requireView().findViewById<TextView>(R.id.nameTextView).text = userInfo!!.nickName
            // Side effect: the nickname and credits are cached in Zsb, and setUserVisibleHint
            // reads the credits back later.
            Zsb.uersName = userInfo!!.nickName
            requireView().findViewById<TextView>(R.id.gradeTextView).text = "学分：" + userInfo!!.credits
            // Each counter is its number, a newline, then its label. For example, a releaseCount
            // of 3 gives "3\n发布", shown as two lines.
            requireView().findViewById<TextView>(R.id.issueTextView).text = userInfo!!.releaseCount.toString() + "\n发布"
            requireView().findViewById<TextView>(R.id.followingTextView).text = userInfo!!.followNum.toString() + "\n关注"
            requireView().findViewById<TextView>(R.id.followersTextView).text = userInfo!!.fansNum.toString() + "\n粉丝"
            Zsb.credits = userInfo!!.credits
            if (userInfo == null) {
                Glide.with(activity!!).load(R.mipmap.icon_sign_no_my).into(requireView().findViewById<ImageView>(R.id.singImageView))
            } else {
                // The sign-in icon reflects isSignIn: icon_sign_my when the user has signed in,
                // icon_sign_no_my otherwise.
                if (userInfo!!.isSignIn) {
                    Glide.with(activity!!).load(R.mipmap.icon_sign_my).into(requireView().findViewById<ImageView>(R.id.singImageView))
                } else {
                    Glide.with(activity!!).load(R.mipmap.icon_sign_no_my).into(requireView().findViewById<ImageView>(R.id.singImageView))
                }
            }
        }
    }

    /**
     * Each of the three event types starts a fresh profile fetch, for example after a profile
     * edit, a city change or a logout. Other MessageEvent types are ignored.
     */
    @Subscribe
    fun onEventBus(eventMessage: MessageEvent) {
        when {
            eventMessage is UploadUserInfoEvent -> {
                initData()
            }
            eventMessage is UpdataCityInfoEvent -> {
                MyLog.Logd("userfragment UpdataCityInfoEvent")
                initData()
            }
            eventMessage is OutLoginEvent -> {
                initData()
            }
        }
    }

    override fun onDestroy() {
        // Disposes the profile request before destruction so its observer no longer receives
        // results for this fragment.
        userMsgDisposable?.dispose()
        super.onDestroy()

    }

    /**
     * Sends the sign-in request. On success the returned value is used as todayCredit for the task
     * page, and the profile is fetched again so the credits and sign-in icon update. On failure
     * the task page is opened without todayCredit if the user is logged in; otherwise the login
     * tip is shown.
     */
    private fun sing() {
        ServiceCreator.create(UserApi::class.java).userSignIn()
                .compose(RetrofitUtils.transformer())
                .subscribe(object : Observer<Any> {
                    override fun onError(e: Throwable) {
                        MyLog.Logd("userSignIn onError is " + Gson().toJson(e))
                        if (Zsb.isLogin()) {
                            ARouter.getInstance().build("/userlibrary/taskactivitynew").navigation()
                        } else {
                            LoginUtil.showLoginTip()
                        }
                    }

                    override fun onNext(t: Any) {
                        // The response arrives as Any, so it is read as a Number and converted.
                        // toInt() truncates, for example 5.0 becomes 5.
                        val todayCredit = (t as Number).toInt()
                        MyLog.Logd("userSignIn onNext is " + Gson().toJson(todayCredit))
                        ARouter.getInstance().build("/userlibrary/taskactivitynew").withInt("todayCredit", todayCredit).navigation()
                        // The profile is fetched again after navigating so that isSignIn and
                        // credits reflect the sign-in.
                        initData()
                    }

                    override fun onComplete() {
                        MyLog.Logd("userSignIn onComplete")
                    }

                    override fun onSubscribe(d: Disposable) {
                        MyLog.Logd("userSignIn onSubscribe")
                    }

                })
    }


}
