/*
 * Lets the user report an article or a comment. A radio group picks a numeric report type, and the
 * submit text view sends that type with the typed content to HomeApi.
 * TipOffActivity$$ARouter$$Autowired writes articleId, commentId, commentType and
 * commentarticleType from intent extras, and commentarticleType decides which request is sent.
 * Both requests pass their parameters through getEncryptionMap and RetrofitUtils.transformer. On
 * success the screen closes; on failure it shows a toast and stays open.
 */
package com.belvibex.communitylibrary.ui.tipoff

import android.os.Bundle
import android.view.View
import android.widget.RadioGroup
import android.widget.TextView

import com.belvibex.communitylibrary.R
import com.belvibex.communitylibrary.api.HomeApi
import com.belvibex.runtimelibrary.BaseActivity
import com.belvibex.runtimelibrary.common.network.RetrofitUtils
import com.belvibex.runtimelibrary.common.network.ServiceCreator
import com.belvibex.runtimelibrary.util.MyLog
import com.belvibex.runtimelibrary.util.showToastOnUiThread
import com.belvibex.runtimelibrary.widget.NoPasteEditText
import com.google.gson.Gson

import io.reactivex.Observer
import io.reactivex.disposables.Disposable

import java.util.HashMap

import md5.CommonEncryptionUtils

class TipOffActivity : BaseActivity() {

    /**
     * Sent as reportType. It starts at 15, the same code radioButton5 maps to, and changes only
     * when the radio group reports a new checked id.
     */
    private var type = 15

    //文章Id
    @JvmField
    var articleId = -1
    //评论ID
    @JvmField
    var commentId: String? = ""
    //评论类型
    @JvmField
    var commentType = -1
    //1 举报文章，2 举报评论
    @JvmField
    var commentarticleType = -1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_tip_off)
        ininView()
    }


    private fun ininView() {
        // Maps each radio button to its report type code. The codes are not consecutive (1 to 4,
        // then 15, 11, 12). A checked id not listed here, such as -1 when the check is cleared,
        // leaves type unchanged.
        findViewById<RadioGroup>(R.id.radiogroup).setOnCheckedChangeListener { _: RadioGroup?, checkedId: Int ->
            if (checkedId == R.id.radioButton1) {
                type = 1
            } else if (checkedId == R.id.radioButton2) {
                type = 2
            } else if (checkedId == R.id.radioButton3) {
                type = 3
            } else if (checkedId == R.id.radioButton4) {
                type = 4
            } else if (checkedId == R.id.radioButton5) {
                type = 15
            } else if (checkedId == R.id.radioButton6) {
                type = 11
            } else if (checkedId == R.id.radioButton7) {
                type = 12
            }
        }
        // Picks the request from commentarticleType: 1 reports the article and 2 reports the
        // comment. Any other value, including the default -1 when the extra was absent, makes the
        // tap do nothing.
        findViewById<TextView>(R.id.commitTextView).setOnClickListener { view: View? ->
            if (commentarticleType == 1) {
                reportPost()
            } else if (commentarticleType == 2) {
                reportComment()
            }
        }
    }

    /**
     * 举报文章
     */
    private fun reportPost() {
        val map = HashMap<String, Any>()
        // Every value here is sent as a string, so a missing articleId extra is sent as "-1".
        map["articleId"] = articleId.toString()
        map["reportType"] = type.toString()
        map["content"] = findViewById<NoPasteEditText>(R.id.contentEditText).text.toString()
        // The parameter map goes through CommonEncryptionUtils.getEncryptionMap before it is
        // passed to HomeApi.reportPost, and RetrofitUtils.transformer is applied before
        // subscribing.
        ServiceCreator.create(HomeApi::class.java).reportPost(CommonEncryptionUtils.getEncryptionMap(map)).compose(RetrofitUtils.transformer<String>())
                .subscribe(object : Observer<String> {
                    override fun onComplete() {
                        MyLog.Logd("reportPost is onComplete")
                    }

                    override fun onSubscribe(d: Disposable) {
                        MyLog.Logd("reportPost is onSubscribe")
                    }

                    // On a response the activity shows a success toast and calls finish, which
                    // closes this screen.
                    override fun onNext(arrayStatusInfoBean: String) {
                        val gson = Gson()
                        MyLog.Logd("reportPost onNext is " + gson.toJson(arrayStatusInfoBean))
                        showToastOnUiThread("举报成功")
                        finish()
                    }

                    // On failure the activity stays open, so the user can pick another type or
                    // edit the text and tap again.
                    override fun onError(t: Throwable) {
                        val gson = Gson()
                        MyLog.Logd("reportPost onError is " + t.toString())
                        showToastOnUiThread("举报失败，对方VIP等级比你高")
                    }
                })
    }

    /**
     * 举报评论
     */
    private fun reportComment() {
        val map = HashMap<String, Any>()
        // The !! throws NullPointerException when commentId is null, which happens if the
        // launching intent had no commentId extra.
        map["commentId"] = commentId!!.toString()
        map["reportType"] = type.toString()
        map["content"] = findViewById<NoPasteEditText>(R.id.contentEditText).text.toString()
        // Unlike the other entries, the comment type goes into the map as an Int, not a string.
        map["type"] = commentType
        ServiceCreator.create(HomeApi::class.java).reportComment(CommonEncryptionUtils.getEncryptionMap(map)).compose(RetrofitUtils.transformer<String>())
                .subscribe(object : Observer<String> {
                    override fun onComplete() {
                        MyLog.Logd("reportPost is onComplete")
                    }

                    override fun onSubscribe(d: Disposable) {
                        MyLog.Logd("reportPost is onSubscribe")
                    }

                    override fun onNext(arrayStatusInfoBean: String) {
                        val gson = Gson()
                        MyLog.Logd("reportPost onNext is " + gson.toJson(arrayStatusInfoBean))
                        showToastOnUiThread("举报成功")
                        finish()
                    }

                    override fun onError(t: Throwable) {
                        val gson = Gson()
                        MyLog.Logd("reportPost onError is " + t.toString())
                        showToastOnUiThread("举报失败，对方VIP等级比你高")
                    }
                })
    }
}
