/*
 * Builds a home screen with two short lists, news items and community questions, and fills each
 * from its own HomeApi request. onCreate sets the layout, then initView creates both adapters,
 * then initData starts the requests, so the adapters exist before any result comes back. Each
 * adapter click reports an index that picks an action, such as opening the "more" screen, sharing
 * or liking. Subscriptions added to compositeDisposable are disposed in onDestroy.
 */
package com.belvibex.communitylibrary.ui.home

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.arouter.launcher.ARouter
import com.bumptech.glide.Glide
import com.belvibex.communitylibrary.R
import com.belvibex.communitylibrary.api.HomeApi
import com.belvibex.communitylibrary.ui.home.adapter.HomeConsultRecycleViewAdapter
import com.belvibex.communitylibrary.ui.home.model.CommentInfoDataBean
import com.belvibex.communitylibrary.ui.home.model.HomeConsultDataBean
import com.belvibex.communitylibrary.ui.home.model.HomeQuestionCommunityInfoDataBean
import com.belvibex.communitylibrary.ui.home.model.HomeQuestionDataBean
import com.belvibex.runtimelibrary.BaseActivity
import com.belvibex.runtimelibrary.Zsb
import com.belvibex.runtimelibrary.common.OnItemViewClickListener
import com.belvibex.runtimelibrary.common.network.RetrofitUtils
import com.belvibex.runtimelibrary.common.network.ServiceCreator
import com.belvibex.runtimelibrary.util.MyLog
import com.google.gson.Gson
import io.reactivex.Observer
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import kotlinx.android.synthetic.main.fragment_home_layout.*
import md5.CommonEncryptionUtils

class HomeActivity : BaseActivity() {


    /**
     * Starts empty so the adapter can be built before any data arrives; getNews's onNext replaces
     * this reference rather than adding to it.
     */
    private  var consultLists : ArrayList<CommentInfoDataBean> = ArrayList()

    /**
     * Replaced by the getProblems result; questionFavorable indexes it by the clicked adapter
     * position, so it must hold the same list the adapter shows.
     */
    private  var questionAnswerLists : ArrayList<HomeQuestionCommunityInfoDataBean> = ArrayList()

    /**
     * Assigned in initView; the getNews observer calls it, which is why initView must run before
     * initData.
     */
    private lateinit var     homeConsultRecycleViewAdapter: HomeConsultRecycleViewAdapter<CommentInfoDataBean> 

    private lateinit var homeQuestionAnswerRecycleViewAdapter: HomeConsultRecycleViewAdapter<HomeQuestionCommunityInfoDataBean> 

    /**
     * Collects subscriptions handed over in onSubscribe so they can all be disposed together when
     * the screen is destroyed.
     */
    private val compositeDisposable = CompositeDisposable()

    override fun onDestroy() {
        compositeDisposable.dispose()
        super.onDestroy()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout must be set first because initView reads synthetic view properties from it.
        setContentView(R.layout.fragment_home_layout)
        initView()
        initData()
    }

    private fun initView() {
        titleTextView.visibility = View.GONE
        Glide.with(activity!!).load(R.mipmap.home_phone_icon).into(rightImageView)

        // The click index picks the action: 1 opens the "more" screen with type 1, 2 shares the
        // item by data.id, 3 calls consultGoMessage and 4 likes by data.id; any other index does
        // nothing.
        homeConsultRecycleViewAdapter = HomeConsultRecycleViewAdapter(activity!!,consultLists,1,object : OnItemViewClickListener<CommentInfoDataBean>{
            override fun onItemViewClick(index: Int, position: Int, data: CommentInfoDataBean) {
                when(index){
                    1 -> ARouter.getInstance().build("/communitylibrary/homemoreactivity").withInt("type",1).navigation()
                    2 -> consultShareCommunity(data.id)
                    3 -> consultGoMessage()
                    4 -> consultFavorable(data.id)
                }
            }
        })

        // Uses the same adapter class for question beans; index 1 opens the "more" screen with
        // type 2, and index 4 passes the position rather than an id because questionFavorable
        // edits that list entry in place.
        homeQuestionAnswerRecycleViewAdapter = HomeConsultRecycleViewAdapter(activity!!,questionAnswerLists,1,object : OnItemViewClickListener<HomeQuestionCommunityInfoDataBean> {
            override fun onItemViewClick(index: Int, position: Int, data: HomeQuestionCommunityInfoDataBean) {
                when(index){
                    1 -> ARouter.getInstance().build("/communitylibrary/homemoreactivity").withInt("type",2).navigation()
                    2 -> questionCollection()
                    3 -> questionGoMessage()
                    4 -> questionFavorable(position)
                }
            }
        })

        // Both lists scroll vertically in normal, non-reversed order.
        consultRecycleView.layoutManager = LinearLayoutManager(activity!!,RecyclerView.VERTICAL,false)
        consultRecycleView.adapter = homeConsultRecycleViewAdapter

        questionAnswerRecycleView.layoutManager = LinearLayoutManager(activity!!,RecyclerView.VERTICAL,false)
        questionAnswerRecycleView.adapter = homeQuestionAnswerRecycleViewAdapter
    }

    private fun initData() {
        // Asks for page "1" with "2" rows, so at most the first two news items are requested; all
        // values are sent as strings.
        val stringMutableMap = mutableMapOf<String, Any>()
        stringMutableMap["page"]="1"
        stringMutableMap["provinceId"]=Zsb.cityId.toString()
        stringMutableMap["rows"]="2"

        // The parameters go through CommonEncryptionUtils.getEncryptionMap before the call, and
        // RetrofitUtils.transformer is applied to the stream before subscribing.
        ServiceCreator.create(HomeApi::class.java).getNews(CommonEncryptionUtils.getEncryptionMap(stringMutableMap))
            .compose(RetrofitUtils.transformer()).subscribe(object : Observer<HomeConsultDataBean> {
                override fun onComplete() {
                    MyLog.Logd("getNews is onComplete")
                }

                override fun onSubscribe(d: Disposable) {
                    MyLog.Logd("getNews is onSubscribe")
                    compositeDisposable.add(d)
                }

                override fun onNext(consultData: HomeConsultDataBean) {
                    MyLog.Logd("getNews onNext is "+Gson().toJson(consultData))
                    // The whole list is swapped, so the adapter gets the new list and a full
                    // notifyDataSetChanged instead of per-item updates.
                    consultLists = consultData.list
                    homeConsultRecycleViewAdapter.setData(consultLists)
                    homeConsultRecycleViewAdapter.notifyDataSetChanged()
                }

                // Failures are only logged; the list keeps its previous contents, which are empty
                // on the first load.
                override fun onError(e: Throwable) {
                    MyLog.Logd("getNews onError is "+Gson().toJson(e))
                }
            })


        val stringMutableMap2 = mutableMapOf<String, Any>()
        stringMutableMap2["page"]="1"
        // Like the news request, provinceId here comes from Zsb.cityId.
        stringMutableMap2["provinceId"]=Zsb.cityId.toString()
        stringMutableMap2["rows"]="2"

        // Same page "1", rows "2" request as the news call, but its result fills the question
        // list.
        ServiceCreator.create(HomeApi::class.java).getProblems(CommonEncryptionUtils.getEncryptionMap(stringMutableMap2))
            .compose(RetrofitUtils.transformer()).subscribe(object : Observer<HomeQuestionDataBean> {
                override fun onComplete() {
                    MyLog.Logd("getProblems is onComplete")
                }

                override fun onSubscribe(d: Disposable) {
                    MyLog.Logd("getProblems is onSubscribe")
                    compositeDisposable.add(d)
                }

                override fun onNext(consultData: HomeQuestionDataBean) {
                    MyLog.Logd("getProblems onNext is "+Gson().toJson(consultData))
                    // Replaces the field so that later position lookups in questionFavorable read
                    // this response's entries.
                    questionAnswerLists = consultData.list
                    homeQuestionAnswerRecycleViewAdapter.setData(questionAnswerLists)
                    homeQuestionAnswerRecycleViewAdapter.notifyDataSetChanged()
                }

                override fun onError(e: Throwable) {
                    MyLog.Logd("getProblems onError is "+Gson().toJson(e))
                }
            })
    }


    /**
     * 分享资讯
     */
    private fun consultShareCommunity(id: Int) {
        // Takes the shared news id directly, without the encryption map the other requests use.
        ServiceCreator.create(HomeApi::class.java).shareToNews(id).compose(RetrofitUtils.transformer()).subscribe(object :Observer<String>{
            override fun onComplete() {
                MyLog.Logd("shareToNews onComplete")
            }

            override fun onSubscribe(d: Disposable) {
                // The share result is only logged; no list entry or view is changed.
                MyLog.Logd("shareToNews onSubscribe")
            }

            override fun onNext(t: String) {
                MyLog.Logd("shareToNews onNext is "+ Gson().toJson(t))
            }

            override fun onError(e: Throwable) {
                MyLog.Logd("shareToNews onError is "+ Gson().toJson(e))
            }
        })
    }

    /**
     * Sends the clicked news id through the encryption map; the response is only logged, so the
     * shown like state is not updated here.
     */
    private fun consultFavorable(id: Int) {
        val map = mutableMapOf<String, Any>()
        // The liked news id comes from the clicked item.
        map["id"]=id.toString()

        ServiceCreator.create(HomeApi::class.java).clickUpToNews(CommonEncryptionUtils.getEncryptionMap(map)).compose(RetrofitUtils.transformer()).subscribe(object :Observer<String>{
            override fun onComplete() {
                MyLog.Logd("clickUpToNews onComplete")
            }

            override fun onSubscribe(d: Disposable) {
                MyLog.Logd("clickUpToNews onSubscribe")
            }

            override fun onNext(t: String) {
                MyLog.Logd("clickUpToNews onNext is "+ Gson().toJson(t))
            }

            override fun onError(e: Throwable) {
                MyLog.Logd("clickUpToNews onError is "+ Gson().toJson(e))
            }
        })
    }

    private fun consultGoMessage() {

    }


    /**
     *点赞提问
     */
    private fun questionFavorable(position: Int) {
        // position comes from the adapter click and must be a valid index into
        // questionAnswerLists, or the lookup throws.
        val map = mutableMapOf<String, Any>()
        map["id"]=questionAnswerLists[position].id.toString()

        ServiceCreator.create(HomeApi::class.java).clickUpToPro(CommonEncryptionUtils.getEncryptionMap(map)).compose(RetrofitUtils.transformer()).subscribe(object :Observer<String>{
            override fun onComplete() {
                MyLog.Logd("clickUpToPro onComplete")
            }

            override fun onSubscribe(d: Disposable) {
                MyLog.Logd("clickUpToPro onSubscribe")
                // Registered so that a late response is dropped once onDestroy disposes the
                // container.
                compositeDisposable.add(d)
            }

            override fun onNext(t: String) {
                // The count update below reads isClickUp before the next line flips it; for
                // example, a count of 5 with isClickUp false becomes 6 and true, while 5 with true
                // becomes 4 and false.
                MyLog.Logd("clickUpToPro onNext is "+ Gson().toJson(t))
                //刷新
                questionAnswerLists[position].clickUpNum = if (questionAnswerLists[position].isClickUp) questionAnswerLists[position].clickUpNum - 1 else questionAnswerLists[position].clickUpNum + 1
                // The like count goes down by one when already liked and up by one otherwise, while isClickUp is flipped.
                questionAnswerLists[position].isClickUp = !  questionAnswerLists[position].isClickUp

                // The same list object is passed back, and notifyItemChanged redraws only the
                // clicked row.
                homeQuestionAnswerRecycleViewAdapter.setData(questionAnswerLists)
                homeQuestionAnswerRecycleViewAdapter.notifyItemChanged(position)
            }

            // On failure neither the count nor isClickUp is changed, so the row keeps its previous
            // state.
            override fun onError(e: Throwable) {
                MyLog.Logd("clickUpToPro onError is "+ Gson().toJson(e))
            }
        })
    }

    private fun questionCollection() {

    }

    private fun questionGoMessage() {

    }


}
