/*
 * Collects a feedback text, a chosen issue type and any pictures or videos picked elsewhere,
 * uploads the media, then posts the feedback form. Media paths arrive through EventBus into
 * pictureLists; the submit button calls upLoad, which sorts them into a picture body and a video
 * body and starts uppicVideoLoad. That uploads pictures first, then videos, stores the returned
 * URLs in picPath and videoPath, and finally calls postFeedback. postFeedback sends everything
 * with OkHttp and closes the screen on any server response. With no media, upLoad goes straight to
 * postFeedback.
 */
package com.belvibex.userlibrary.ui.feedback

import android.os.Bundle
import android.text.TextUtils
import android.util.Log

import com.belvibex.runtimelibrary.BaseActivity
import com.belvibex.runtimelibrary.Zsb
import com.belvibex.runtimelibrary.common.network.RetrofitUtils
import com.belvibex.runtimelibrary.common.network.ServiceCreator
import com.belvibex.runtimelibrary.event.ConfirmPictureEvent
import com.belvibex.runtimelibrary.event.ConfirmVideoEvent
import com.belvibex.runtimelibrary.event.MessageEvent
import com.belvibex.runtimelibrary.ui.Api
import com.belvibex.runtimelibrary.ui.selectPictureOrVideo.model.PictureOrVideoInfoDataBean
import com.belvibex.runtimelibrary.util.DeviceInfo
import com.belvibex.runtimelibrary.util.MyLog
import com.belvibex.runtimelibrary.util.showToastOnUiThread
import com.belvibex.userlibrary.R
import com.google.gson.Gson

import io.reactivex.Observer
import io.reactivex.disposables.Disposable

import java.io.File
import java.io.IOException
import java.net.URLEncoder

import kotlinx.android.synthetic.main.activity_feedback.*

import md5.CommonEncryptionUtils

import okhttp3.Call
import okhttp3.Callback
import okhttp3.FormBody
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response

import org.greenrobot.eventbus.Subscribe

/**
 * 意见反馈
 */
class FeedbackActivity : BaseActivity() {
    /**
     * Selected issue type; -1 means none chosen yet and blocks submission, otherwise it is sent as
     * the "state" field.
     */
    private var type = -1
    private var pic=""
    /**
     * Multipart builders for pictures and for videos, recreated on every upLoad call and built by
     * uppicVideoLoad, so upLoad must run first.
     */
    var picBody: MultipartBody.Builder? = null
    var body: MultipartBody.Builder? = null

    //路径集合
    private var pictureLists = ArrayList<PictureOrVideoInfoDataBean>()

    private var imagePathVideo=""
    /**
     * Chooses which body uploads next: true sends picBody, false sends body.
     */
    private var videoPic = true
    /**
     * URLs returned by the upload service, filled in onNext and read by postFeedback.
     */
    private var videoPath = arrayListOf<String>()
    private var picPath = arrayListOf<String>()



    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_feedback)
        initView()
    }

    private fun initView() {
        // Checks the text first, then the type, so an empty text is reported even when no type is
        // chosen.
        submitTextView.setOnClickListener {
            val feedbackEditText = feedbackEditText.text.toString()
            if (TextUtils.isEmpty(feedbackEditText.trim())) {
                showToastOnUiThread("意见描述不能为空")
            } else {
                try {
                        if (type == -1) {
                            showToastOnUiThread("请选择意见类型")
                        } else {
                            upLoad(true)
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
            }
        }
        // Maps the six radio buttons to types 1 to 5, with rbSix giving 0.
        rgOne.setOnCheckedChangeListener { group, checkedId ->
            if (checkedId == R.id.rbOne) {
                type = 1
            } else if (checkedId == R.id.rbTwo) {
                type = 2
            } else if (checkedId == R.id.rbThree) {
                type = 3
            } else if (checkedId == R.id.rbFour) {
                type = 4
            } else if (checkedId == R.id.rbFive) {
                type =5
            } else if (checkedId == R.id.rbSix) {
                type = 0
            }
        }
    }

    /**
     * 提交
     */
    private fun postFeedback() {
        if (type == -1) {
            showToastOnUiThread("选择其中一个问题")
        } else {
            var picPathString: StringBuffer? = null
            var videoPathString: StringBuffer? = null
            // Video URLs are appended with no separator, so ["u1","u2"] becomes "u1u2".
            if (null != videoPath && videoPath.size > 0) {
                videoPathString = StringBuffer()
                for (path in videoPath) {
                    videoPathString.append(path)
                }
            }
            // Picture URLs are joined with commas: ["a","b","c"] gives "a,b,c" and a single ["a"]
            // gives "a".
            if (picPath.isNotEmpty()) {
                picPathString = StringBuffer()
                for (i in picPath.indices) {
                    if (picPath.size > 1) {
                        picPathString.append(picPath[i])
                        if (i < picPath.size - 1) {
                            picPathString.append(",")
                        }
                    } else {
                        picPathString.append(picPath[i])
                    }
                }
            }
            val params = HashMap<String, Any>()
            params["errorType"] = 2
            params["errorContent"] =feedbackEditText.text.toString() //错误内容
            // Missing media is sent as an empty string rather than left out.
            params["errorIconUrl"] = picPathString?.toString() ?: ""
            params["ErrorVideoUrl"] = videoPathString?.toString() ?: ""
            params["userId"] = Zsb.uersId
            params["Phone"] = Zsb.phoneNum
            params["nickName"] = Zsb.uersName
            params["state"] = type.toString()
            params["operatingSystem"] = "android"
            params["operatingModel"] = DeviceInfo.getDevicesName
            params["portType"] = 1
            params["versionNumber"] = "1.1.12"
            params["source"] = 12
            params["sourceType"] = 3
            val client = OkHttpClient()
            val requestBodyBuilder = FormBody.Builder()
            // The params go through getEncryptionMap, and each resulting entry becomes a form
            // field; the !! throws if an entry maps to null.
            val paramsToken = CommonEncryptionUtils.getEncryptionMap(params)
            for (key in paramsToken.keys) {
                requestBodyBuilder.add(key, paramsToken[key]!!)
            }
            val request = Request.Builder()
                    .url(Zsb.feedbackUrl)
                    .post(requestBodyBuilder.build())
                    .build()
            // The callback runs off the calling thread, which is why the toasts go through
            // showToastOnUiThread.
            client.newCall(request).enqueue(object : Callback {
                override fun onFailure(call: Call, e: IOException) {
                    Log.d("MainActivity", "连接失败" + e.localizedMessage)
                    showToastOnUiThread("提交失败，请稍后重试")
                }

                @Throws(IOException::class)
                override fun onResponse(call: Call, response: Response) {
                    // The body text is read and dropped. onResponse runs for any HTTP status, so
                    // the thank-you toast and finish() happen even on a server error reply.
                    response.body!!.string()
                    showToastOnUiThread("谢谢提交，您的反馈我们会尽快修改！")
                    if (response.body != null) {
                        response.body!!.close()
                    }
                    finish()
                }
            })
        }
    }

    /**
     * Receives picker results posted on EventBus and appends them, so choosing several times adds
     * to the list.
     */
    @Subscribe
    fun onEventBus(eventMessage: MessageEvent) {
        if (eventMessage is ConfirmPictureEvent) {
            for (path in eventMessage.data) {
                // Pictures are stored with name "picture" and the flag true; upLoad uses these to
                // tell them apart from videos.
                pictureLists.add(PictureOrVideoInfoDataBean(path, "picture", -1, "local", true))
            }
        } else if (eventMessage is ConfirmVideoEvent) {
            for (videoBean in eventMessage.data) {
                pictureLists.add(PictureOrVideoInfoDataBean(videoBean.videoPath, "video", -1, "local", false))
            }
        }
    }

    /**
     * Only the true branch is used; any other value skips the sorting and uploads whatever the
     * builders hold.
     */
    private fun upLoad(vedioPic: Boolean) {
        picBody = MultipartBody.Builder().setType(MultipartBody.FORM)
        body = MultipartBody.Builder().setType(MultipartBody.FORM)
        if (vedioPic) {
            if (pictureLists.size > 0) {
                for (data in pictureLists) {
                    // Entries with empty paths go into neither body.
                    if (data.path.isEmpty()) continue  //为空，跳过
                    // An entry counts as a picture if its flag is set or its name is anything but
                    // "video"; only flag false with name "video" goes to the video body.
                    if (data.isPicture ||"video" != data.name) {
                        picBody!!.addFormDataPart(
                                "file",
                                URLEncoder.encode(data.path, "UTF-8"),
                                RequestBody.create(
                                        "application/octet-stream".toMediaTypeOrNull(),
                                        File(data.path))
                        )
                    } else {
                        body!!.addFormDataPart(
                                "file",
                                URLEncoder.encode(data.path, "UTF-8"),
                                RequestBody.create(
                                        "application/octet-stream".toMediaTypeOrNull(),
                                        File(data.path)
                                )
                        )
                    }
                }
                // Each body gets its "type" field: "1" for pictures, "2" for videos. Pictures are
                // sent first when there are any; videos follow once the picture upload succeeds.
                picBody!!.addFormDataPart("type", "1")
                body!!.addFormDataPart("type", "2")
                // Example: one picture and one video gives true, so pictures upload first; with
                // only videos it is false and body is sent directly.
                videoPic = pictureLists.any { it.path.isNotEmpty() && (it.isPicture || "video" != it.name) }
            } else {
                postFeedback()
                return
            }
        }
        // An exception while starting the upload is only printed, with no toast.
        try {
            uppicVideoLoad()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun uppicVideoLoad() {
        val vApi = ServiceCreator.create(Api::class.java)
        // Sends the body chosen by videoPic and expects the list of stored URLs back.
        val call = vApi.uploading(if (!videoPic) body!!.build() else picBody!!.build())
        call.compose(RetrofitUtils.transformer<ArrayList<String>>())
            .subscribe(object : Observer<ArrayList<String>> {
                override fun onComplete() {
                    MyLog.Logd("uploading onComplete")
                }

                override fun onSubscribe(d: Disposable) {
                    MyLog.Logd("uploading onSubscribe")
                }

                override fun onNext(strings: ArrayList<String>) {

                    MyLog.Logd(
                        "uploading onNext is " + Gson()
                            .toJson(strings)
                    )

                    // Results go to the list for the body just sent, matching the choice made
                    // before the call.
                    if (!videoPic) {
                        videoPath.addAll(strings)
                    } else {
                        picPath.addAll(strings)
                    }
                    // This negates the picture test, so it finds pending videos; switching
                    // videoPic to false and calling again sends the video body next. Once videos
                    // have been sent, the check fails and flow moves on.
                    if (videoPic && pictureLists.any { it.path.isNotEmpty() && !(it.isPicture || "video" != it.name) }) {
                        videoPic = false
                        uppicVideoLoad()
                        return
                    }
                    //上传成功
                    if (pictureLists != null) {
                        // Clearing prevents a later submit from uploading the same files again.
                        pictureLists.clear()
                    }
                    postFeedback()
                }

                override fun onError(e: Throwable) {
                    // On failure nothing is posted, and pictureLists stays filled, so pressing
                    // submit again restarts the uploads.
                    MyLog.Logd("uploading onError is " + Gson().toJson(e))
                    showToastOnUiThread(e.message.toString())
                }
            })
    }

}
