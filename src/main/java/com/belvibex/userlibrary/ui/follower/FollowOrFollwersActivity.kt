/*
 * Shows either the users the current user follows or the user's fans in a vertical RecyclerView,
 * and lets each row toggle a follow. The choice is made by type. onCreate builds the adapter
 * first. It then calls initData, which sets the toolbar title and starts one of two requests,
 * getFollowMsg or getFanMsg. Each request fetches a single page of rows and swaps them into
 * dataList and the adapter. A row click calls communityFollower, whose reply updates that row's
 * mutualConcern (and, on the fans list, its fansNum) in place. All subscriptions go into one
 * CompositeDisposable, which onDestroy clears.
 */
package com.belvibex.userlibrary.ui.follower

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.arouter.launcher.ARouter
import com.belvibex.runtimelibrary.BaseActivity
import com.belvibex.runtimelibrary.common.OnItemViewClickListener
import com.belvibex.runtimelibrary.common.network.RetrofitUtils
import com.belvibex.runtimelibrary.common.network.ServiceCreator
import com.belvibex.runtimelibrary.event.GoMianActicityFragmentEvent
import com.belvibex.runtimelibrary.model.FollwersDataBean
import com.belvibex.runtimelibrary.model.FollwersRow
import com.belvibex.runtimelibrary.util.MyLog
import com.belvibex.runtimelibrary.util.showToastOnUiThread
import com.belvibex.runtimelibrary.widget.CustomToolBar
import com.belvibex.userlibrary.R
import com.belvibex.userlibrary.api.UserApi
import com.belvibex.userlibrary.ui.follower.adapter.FollowOrFollwersAdapter
import com.google.gson.Gson
import com.quxianggif.core.util.NetworkUtil
import io.reactivex.Observer
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import md5.CommonEncryptionUtils
import org.greenrobot.eventbus.EventBus

class FollowOrFollwersActivity : BaseActivity() {
    lateinit var followOrFollwersAdapter: FollowOrFollwersAdapter<FollwersRow>
    /**
     * initView reads this when it builds the adapter, and initData reads it too, so it must hold 1
     * or 2 before onCreate reaches initView; with any other value no title is set and no request
     * runs, leaving the list empty.
     */
    @JvmField
    var type: Int = 0//1 是关注 2 是粉丝

    /**
     * Nothing here changes it, so every request asks for page 1 with up to 100 rows.
     */
    private var page = 1
    /**
     * Shared with the adapter; the request callbacks replace it with the server's rows, and
     * communityFollower indexes it by adapter position, so both must refer to the same list.
     */
    var dataList: ArrayList<FollwersRow> = ArrayList()
    /**
     * Holds every request subscription so onDestroy can cancel requests still in flight.
     */
    private val disposables = CompositeDisposable()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_follow_or_follwers)
        // initView must run first because both request methods write to followOrFollwersAdapter, a
        // lateinit that would throw if it were not yet built.
        initView()
        initData()

    }

    override fun onDestroy() {
        // Clearing before super.onDestroy disposes pending requests, so their callbacks no longer
        // update views of a finished activity.
        disposables.clear()
        super.onDestroy()
    }

    private fun initView() {
        followOrFollwersAdapter = FollowOrFollwersAdapter(this,
            dataList,
            type,
            object : OnItemViewClickListener<FollwersRow> {
                override fun onItemViewClick(position: Int, data: FollwersRow) {
                    // The !! throws if a row arrives without an id.
                    communityFollower(position, data.id!!)
                }

            })
        val recyclerView = findViewById<RecyclerView>(R.id.recyclerView)
        recyclerView.layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        recyclerView.adapter = followOrFollwersAdapter

    }

    private fun initData() {
        when (type) {
            1 -> {  //关注
                findViewById<CustomToolBar>(R.id.toolbarCustomToolBar).setCustomTitle("关注")
                getFollowMsg()
            }
            2 -> {   //粉丝
                findViewById<CustomToolBar>(R.id.toolbarCustomToolBar).setCustomTitle("粉丝")
                getFanMsg()
            }
        }
    }

    fun getFanMsg() {
        // A status of 0 is treated as no connection; the retry listener calls this method again,
        // so the check repeats on each tap.
        if (NetworkUtil.getConnectivityStatus() == 0) {
            showBadNetworkView(View.OnClickListener { getFanMsg() })
            return
        }
        hideBadNetworkView()
        // The map goes through CommonEncryptionUtils.getEncryptionMap and the result is cast to
        // HashMap<String, String>, so a different returned map type would make the cast throw.
        val map = hashMapOf<String, Any>()
        map["page"] = page.toString()
        map["rows"] = "100"
        val api =
            ServiceCreator.create(UserApi::class.java)
        api
            .getFansMsg(CommonEncryptionUtils.getEncryptionMap(map) as HashMap<String, String>)
            .compose(RetrofitUtils.transformer())
            .subscribe(object : Observer<FollwersDataBean> {
                override fun onComplete() {
                    MyLog.Logd("getFansMsg onComplete")
                }

                override fun onSubscribe(d: Disposable) {
                    MyLog.Logd("getFansMsg onSubscribe")
                    // Registered here so onDestroy can cancel it.
                    disposables.add(d)
                }

                override fun onNext(result: FollwersDataBean) {
                    MyLog.Logd("getFansMsg onNext is ${Gson().toJson(result)}")
                    if (result.rows != null && result.rows.size > 0) {

                        // The whole list is replaced, not appended to, so only the fresh rows
                        // show; a null or empty rows field shows the empty view instead.
                        dataList = result.rows
                        followOrFollwersAdapter.data = dataList
                        followOrFollwersAdapter!!.notifyDataSetChanged()
                        hideNoContentView()
                    } else {
                        showNoContentView("暂无粉丝", R.mipmap.icon_error_fensi);
                    }
                }

                override fun onError(e: Throwable) {
                    MyLog.Logd("getFansMsg onError is ${Gson().toJson(e)}")
                    // Any failure shows the same empty view as an empty reply, so the user sees no
                    // separate error message.
                    showNoContentView("暂无粉丝", R.mipmap.icon_error_fensi);
                }

            })
    }

    fun getFollowMsg() {
        if (NetworkUtil.getConnectivityStatus() == 0) {
            showBadNetworkView(View.OnClickListener { getFollowMsg() })
            return
        }
        hideBadNetworkView()
        val map = hashMapOf<String, Any>()
        map["page"] = page.toString()
        map["rows"] = "100"
        val api =
            ServiceCreator.create(UserApi::class.java)
        api
            .getFollowMsg(CommonEncryptionUtils.getEncryptionMap(map) as HashMap<String, String>)
            .compose(RetrofitUtils.transformer())
            .subscribe(object : Observer<FollwersDataBean> {
                override fun onComplete() {
                    MyLog.Logd("getFansMsg onComplete")
                }

                override fun onSubscribe(d: Disposable) {
                    MyLog.Logd("getFansMsg onSubscribe")
                    disposables.add(d)
                }

                override fun onNext(result: FollwersDataBean) {
                    MyLog.Logd("getFansMsg onNext is ${Gson().toJson(result)}")
                    if (result.rows != null && result.rows.size > 0) {
                        dataList = result.rows
                        followOrFollwersAdapter.data = dataList
                        followOrFollwersAdapter!!.notifyDataSetChanged()
                        hideNoContentView()
                    } else {
                        // When nothing is followed, the empty view offers a button that opens the
                        // main activity route, finishes this screen and posts a
                        // GoMianActicityFragmentEvent with 3.
                        showNoContentView(
                            "暂未关注任何用户",
                            R.mipmap.icon_error_like,
                            "去关注",
                            object : OnItemViewClickListener<Int> {
                                override fun onItemViewClick(position: Int) {
                                    ARouter.getInstance().build("/applibrary/mainactivity")
                                        .navigation()
                                    finish()
                                    EventBus.getDefault()
                                        .post(GoMianActicityFragmentEvent(3))
                                }
                            })
                    }
                }

                override fun onError(e: Throwable) {
                    MyLog.Logd("getFansMsg onError is ${Gson().toJson(e)}")
                    // Errors show the same empty view and button as an empty reply.
                    showNoContentView("暂未关注任何用户", R.mipmap.icon_error_like, "去关注",
                        object : OnItemViewClickListener<Int> {
                            override fun onItemViewClick(position: Int) {
                                ARouter.getInstance().build("/applibrary/mainactivity")
                                    .navigation()
                                finish()
                                EventBus.getDefault()
                                    .post(GoMianActicityFragmentEvent(3))
                            }
                        })
                }

            })
    }

    /**
     * Sends a follow toggle for mainUserId and patches the row at position from the reply;
     * position must still be valid in dataList when the reply arrives.
     */
    private fun communityFollower(position: Int, mainUserId: Int) {
        val map = hashMapOf<String, Any>()
        map["mainUserId"] = mainUserId.toString()
        val api =
            ServiceCreator.create(UserApi::class.java)
        api
            .attentionUser(CommonEncryptionUtils.getEncryptionMap(map))
            .compose(RetrofitUtils.transformer())
            .subscribe(object : Observer<String> {
                override fun onComplete() {
                    MyLog.Logd("attentionUser is onComplete")
                }

                override fun onSubscribe(d: Disposable) {
                    MyLog.Logd("attentionUser is onSubscribe")
                    disposables.add(d)
                }

                // The reply is compared with "1" only, so any other string, not just "0", takes
                // the unfollow branch.
                override fun onNext(result: String) {
                    MyLog.Logd("attentionUser onNext is ${Gson().toJson(result)}")
                    var mutualConcern: Int = 0//默认关注“1”/取消“0”
                    var fansNum: Int = 0//粉丝数
                    //1:关注成功 0:取消关注成功
                    if (type == 2) {
                        //粉丝
                        if ("1".equals(result)) {
                            mutualConcern = 1
                            // Only the fans list tracks fansNum here: a row with fansNum 5 becomes
                            // 6 after a follow and 4 after an unfollow.
                            fansNum = dataList.get(position).fansNum + 1
                            showToastOnUiThread("关注成功")
                        } else {
                            mutualConcern = 0
                            fansNum = dataList.get(position).fansNum - 1
                            showToastOnUiThread("取消关注成功")
                        }
                        dataList.get(position).mutualConcern = mutualConcern
                        dataList.get(position).fansNum = fansNum
                        // Changing the row object in place and calling notifyItemChanged redraws
                        // just that row without reloading the list.
                        followOrFollwersAdapter.data = dataList
                        followOrFollwersAdapter.notifyItemChanged(position)
                    } else {
                        if ("1".equals(result)) {
                            mutualConcern = 1
                            showToastOnUiThread("关注成功")
                        } else {
                            mutualConcern = 0
                            showToastOnUiThread("取消关注成功")
                        }
                        dataList.get(position).mutualConcern = mutualConcern
                        // On the follow list only mutualConcern changes; fansNum keeps its old
                        // value.
                        followOrFollwersAdapter.notifyItemChanged(position)
                    }


                }

                // A failed toggle is only logged, so the row keeps its previous state and no toast
                // appears.
                override fun onError(e: Throwable) {
                    MyLog.Logd("attentionUser onError is ${Gson().toJson(e)}")
                }

            })

    }
}
