/*
 * Lets the user write a titled community post, attach pictures or a video, pick a topic, and then
 * either publish it or save it as a draft. Chosen media arrive through EventBus events into
 * pictureLists, and the topic comes back from the topic screen through onActivityResult. Both
 * commit and the draft menu go through upLoad, which validates the text, sends any media as one
 * multipart upload and then calls postIssue with the returned URLs. With no media queued, upLoad
 * calls postIssue directly. clickButtom counts submissions in flight and is lowered again on
 * failures, so a second commit is refused while one is pending.
 */
@file:Suppress("DEPRECATION_ERROR") // OkHttp 3 call form MediaType.parse, kept under OkHttp 4

package com.belvibex.communitylibrary.ui.community

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.TextView

import com.alibaba.android.arouter.launcher.ARouter
import com.belvibex.communitylibrary.R
import com.belvibex.communitylibrary.api.HomeApi
import com.belvibex.runtimelibrary.BaseActivity
import com.belvibex.runtimelibrary.Zsb
import com.belvibex.runtimelibrary.common.network.RetrofitUtils
import com.belvibex.runtimelibrary.common.network.ServiceCreator
import com.belvibex.runtimelibrary.event.ConfirmPictureEvent
import com.belvibex.runtimelibrary.event.ConfirmVideoEvent
import com.belvibex.runtimelibrary.event.MessageEvent
import com.belvibex.runtimelibrary.ui.selectPictureOrVideo.model.PictureOrVideoInfoDataBean
import com.belvibex.runtimelibrary.util.MyLog
import com.belvibex.runtimelibrary.util.showToast
import com.belvibex.runtimelibrary.util.showToastOnUiThread
import com.belvibex.runtimelibrary.widget.NoPasteEditText
import com.belvibex.runtimelibrary.util.dialog.BaseDialog
import com.belvibex.runtimelibrary.util.dialog.MenuDialog
import com.google.gson.Gson

import io.reactivex.Observer
import io.reactivex.disposables.Disposable

import java.io.File
import java.net.URLEncoder
import java.util.HashMap

import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

import org.greenrobot.eventbus.Subscribe

class IssueActivity : BaseActivity() {

    // submissions in progress, used to block repeated commits
    private var  clickButtom:Int =0
    /**
     * Topic id chosen on the topic screen. It stays -1 until a topic is picked and is sent as the
     * topicId parameter either way.
     */
    private var topic:Int=-1
    /**
     * Local media queued for upload, filled by onEventBus and cleared once an upload returns URLs.
     * Each item's isPicture flag sets videoPic as the list is walked.
     */
    private var  pictureLists: ArrayList<PictureOrVideoInfoDataBean> = ArrayList()
    /**
     * URLs returned by the upload request, joined with commas by postIssue. They are kept after a
     * failed post, so a retry posts them again without re-uploading, because pictureLists was
     * already cleared.
     */
    private var uploadUrlLists: ArrayList<String> = ArrayList()
    /**
     * True when the last uploaded item is a picture. It picks mediaType 1 with imgUrl or 2 with
     * videoUrl in postIssue, and the type part of the upload.
     */
    private var  videoPic:Boolean =true
    /**
     * Single video path used only when upLoad gets isVideoPic false; an empty value makes that
     * branch return without uploading.
     */
    private var  imagePathVideo:String=""
    private var isClick:Boolean =true
    private var upImageVideoPath:ArrayList<String> =ArrayList()
    private fun initData() {


    }
    /**
     * initView must run after setContentView, since every listener is attached through
     * findViewById on the inflated layout.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_issue)
        initView()
        initData()
    }

    private fun initView() {
      findViewById<TextView>(R.id.topicTextView).setOnClickListener(object: View.OnClickListener{
          override fun onClick(p0: View?) {
              // Request code 200 must match the check in onActivityResult. TopicActivity answers
              // with result code 200 and the id and name extras.
              ARouter.getInstance().build("/communitylibrary/topicactivity").navigation(this@IssueActivity as Activity,200)
          }
      })
        findViewById<TextView>(R.id.cancelTextView).setOnClickListener(object: View.OnClickListener{
            override fun onClick(p0: View?) {

                val listData = java.util.ArrayList<String>()
                listData.add("保存为草稿")
                listData.add("不保存")
                // Position 0 saves a draft through the same validation and upload path as commit.
                // It passes true as the first upLoad argument, which postIssue receives as
                // isDraft. Any other position closes the screen without saving.
                MenuDialog.Builder(activity).setList(listData).setListener(object :MenuDialog.OnListener<String>{
                    override fun onSelected(dialog: BaseDialog, position: Int, string: String) {

                        when(position){
                            0->{
                                upLoad(true,true)
                                dialog.dismiss()

                            }
                            else->{
                                finish()
                            }

                        }

                    }
                    override fun onCancel(dialog: BaseDialog) {
                        dialog.dismiss()
                    }
                }).show()

            }
        })
        findViewById<TextView>(R.id.commitTextView).setOnClickListener(object: View.OnClickListener{
            override fun onClick(p0: View?) {
                try {
                   // clickButtom is 0 only when no submission is in flight. upLoad raises it after
                   // validation and the failure callbacks lower it again, so a failed post can be
                   // retried.
                   if(clickButtom<1) {
                       // false as the first argument means publish rather than draft.
                       upLoad(false,true)
                     }else{
                       showToastOnUiThread("请勿重复提交")
                     }
                } catch (e: Exception) {
                    e.printStackTrace()
                }


            }
        })
        findViewById<NoPasteEditText>(R.id.issueTitleEditText).addTextChangedListener(object :TextWatcher{
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            // The counter updates only while the title has at most 30 characters, e.g. 12
            // characters shows 12/30. Past 30 it only toasts and the counter keeps its last value;
            // the text itself is not cut.
            if(s!!.length<=30){
                findViewById<TextView>(R.id.tvTitleContentNum).setText(s!!.length.toString()+("/30"))
            }else{
                showToast("标题不能超过30字")
            }
            }

            override fun afterTextChanged(s: Editable?) {

            }

        })
        findViewById<NoPasteEditText>(R.id.issueContentEditText).addTextChangedListener(object :TextWatcher{
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Same rule as the title, with a 300 character limit for the body text.
                if(s!!.length<=300) {
                    findViewById<TextView>(R.id.tvContentNum).setText(s!!.length.toString()+("/300") )
                }else{
                    showToast("内容不能超过300字")
                }
            }

            override fun afterTextChanged(s: Editable?) {
            }

        })

    }
    /**
     * Sends the post itself; isDraft becomes the isDrafts parameter and chooses the success toast.
     * upLoad calls it directly when there is no media, or after the upload returns URLs.
     */
    private fun postIssue(isDraft :Boolean) {

        val params = HashMap<String, String>()
        // Title and content are trimmed the same way upLoad trimmed them for validation.
        params.put("articleContent",findViewById<NoPasteEditText>(R.id.issueContentEditText).text.toString().trim().toString())
        params.put("articleTitle",findViewById<NoPasteEditText>(R.id.issueTitleEditText).text.toString().trim().toString())
        params.put("isDrafts",isDraft.toString())
        params.put("provinceId", Zsb.cityId.toString())
        params.put("topicId", topic.toString())

        // Joins the URLs without a trailing comma, e.g. URLs a and b give the string a,b.
        if (uploadUrlLists.size >0) {

            var imagUrlStr: String = ""
            for (i in 0..uploadUrlLists.size - 1) {
                if (i == uploadUrlLists.size - 1) {
                    imagUrlStr = imagUrlStr + uploadUrlLists[i]
                } else {
                    imagUrlStr = imagUrlStr + uploadUrlLists[i] + ","
                }

            }

            // videoPic holds the kind of the last uploaded item, so this one flag decides whether
            // the whole joined list is sent as imgUrl or as videoUrl.
            if (videoPic) {
                //  img
                params.put("mediaType", "1")
                params.put("imgUrl", imagUrlStr)
            } else {
                //  视频
                params.put("mediaType", "2")
                params.put("videoUrl", imagUrlStr)
            }


        } else if(uploadUrlLists.size == 0){
            // 都没有图片和视频
            params.put("mediaType", "0")
        }else{
            params.put("mediaType", "2")
            params.put("videoUrl",uploadUrlLists[0])
        }

        // Success finishes the screen, so clickButtom is not lowered on that path. On error it is
        // lowered once so commit works again.
        ServiceCreator.create(HomeApi::class.java).toPost(params).compose(RetrofitUtils.transformer())
            .subscribe(object : Observer<String> {
                override fun onComplete() {
                    MyLog.Logd("toPost onComplete")
                }

                override fun onSubscribe(d: Disposable) {
                    MyLog.Logd("toPost onSubscribe")
                }

                override fun onNext(t: String) {
                    MyLog.Logd("toPost onNext is " +Gson().toJson(t))

                    if(!isDraft) {
                        showToast("发表成功")
                    }else{
                        showToast("保存草稿成功")
                    }
                    finish()

                }

                override fun onError(e: Throwable) {
                    MyLog.Logd("toPost onError is " +Gson().toJson(e))
                    // The guard keeps the counter from going below 0.
                    if(clickButtom>0){

                        clickButtom-=1
                    }
                    showToast(""+e.message)
                }

            })

    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Both codes are 200: the request code comes from the navigation in initView and the
        // result code from TopicActivity's item click. data is assumed non-null when both match.
        if(requestCode==200&&resultCode==200){
            val  title=   findViewById<TextView>(R.id.topicTextView)
            title.setText(data!!.getStringExtra("name"))
            // A missing id extra falls back to -1, the same value as no topic.
            topic=data!!.getIntExtra("id",-1)

        }
    }

    /**
     * Appends each confirmed picture path with isPicture true, or each confirmed video path with
     * isPicture false. Items add up across events rather than replacing earlier ones.
     */
    @Subscribe
    fun onEventBus(eventMessage: MessageEvent) {

     if(eventMessage is ConfirmPictureEvent) {
         eventMessage!!.data.forEach { it ->
             pictureLists.add(PictureOrVideoInfoDataBean(it, "picture", -1, "local", true))
         }
     }else if(eventMessage is ConfirmVideoEvent){
         eventMessage!!.data.forEach { it->
             pictureLists.add(PictureOrVideoInfoDataBean(it.videoPath, "video", -1, "local", false))
         }
     }
        MyLog.Logd("pictureLists data is " + Gson().toJson(pictureLists))

    }

    /**
     * Validates the text, then uploads media before posting. Checks run in order: content empty,
     * title empty, title under 6 characters, content under 6 characters. Each failure shows a
     * toast and returns before clickButtom is touched; e.g. a 5 character title stops at the third
     * check. Both calls in this class pass true for isVideoPic.
     */
    public fun upLoad(isfabu: Boolean, isVideoPic :Boolean){

        val ContentData:String=findViewById<NoPasteEditText>(R.id.issueContentEditText).text.toString().trim().toString()
        val  nameData: String= findViewById<NoPasteEditText>(R.id.issueTitleEditText).text.toString().trim().toString()



        if (ContentData.equals("") ||ContentData.contentEquals("\n")){
            showToast("内容不能为空或者回车")
            return
        }else if(nameData.equals("") ||nameData.contentEquals("\n")){
            showToast("标题不能为空或者回车")
            return
        }else  if(nameData.length<6){
           showToast("标题不能小于6字")
           return
       }else if(ContentData.length<6){
            showToast("内容不能小于6字")
            return
       }




            // Raised only after validation passes, so a rejected form never blocks a later commit.
            clickButtom=clickButtom+1
            val builder= MultipartBody.Builder().setType(MultipartBody.FORM)
        if(isVideoPic) {
                // With no queued media, the post is sent at once with whatever uploadUrlLists
                // holds.
                if(pictureLists.size<=0){
                    postIssue(isfabu)
                    return
                }
                // Each non-empty path becomes one file part, and return@forEach skips only that
                // item. Example: a picture followed by a video leaves videoPic false, so the type
                // part is 2.
                pictureLists.forEach { data ->
                    if (data.path.length==0){
                        return@forEach
                    }
                    videoPic=data.isPicture
                    val encode = data!!.path.toString()
                    // The part's file name is the URL-encoded path, while the file content is read
                    // from the raw path.
                    val path = URLEncoder.encode(encode, "UTF-8")
                    builder.addFormDataPart("file", path, RequestBody.create(MediaType.parse("application/octet-stream"), File(data!!.path.toString())))
                }


                // The type field follows videoPic, as mediaType does: 1 for pictures, 2 for
                // video.
                if(videoPic) {
                    builder.addFormDataPart("type", "1")
                }else{
                    builder.addFormDataPart("type", "2")
                }


            } else {
                if (imagePathVideo==null||"".equals(imagePathVideo)){
                  return
                }
                // Uses the single imagePathVideo instead of pictureLists and always sends type 2.
                builder.addFormDataPart("type", "2")
                val encode = URLEncoder.encode(imagePathVideo, "UTF-8")
                builder.addFormDataPart("file", encode, RequestBody.create(MediaType.parse("application/octet-stream"), File(imagePathVideo)))
            }

            val body = builder.build()
            ServiceCreator.create(HomeApi::class.java).uploading(body).compose(RetrofitUtils.transformer())
                .subscribe(object : Observer<ArrayList<String>> {
                    override fun onComplete() {
                        MyLog.Logd("uploading onComplete")
                    }

                    override fun onSubscribe(d: Disposable) {
                        MyLog.Logd("uploading onSubscribe")
                    }

                    // With isVideoPic, the returned list becomes uploadUrlLists, and clearing
                    // pictureLists means a retry after a failed post skips the upload and reuses
                    // these URLs. An empty list counts as a failure and lowers clickButtom.
                    override fun onNext(t: ArrayList<String>) {
                        MyLog.Logd("uploading onNext is " + Gson().toJson(t))
                        if (isVideoPic) {
                            uploadUrlLists = t
                            if(uploadUrlLists!=null&&uploadUrlLists.size>0) {
                              if(pictureLists!=null) {
                                  pictureLists.clear()

                              }
                              postIssue(isfabu)
                            }else{
                                if(clickButtom>0){
                                    clickButtom-=1
                                }
                                showToast("上传失败")
                            }
                        } else {
                            // Without isVideoPic, the URLs are only stored in upImageVideoPath and
                            // no post is sent.
                            upImageVideoPath = t

                        }
                    }

                    // An upload failure lowers clickButtom and leaves pictureLists intact, so the
                    // next commit uploads the same files again.
                    override fun onError(e: Throwable) {
                        MyLog.Logd("uploading onError is " + Gson().toJson(e))
                        if(clickButtom>0){
                            clickButtom-=1
                        }
                        showToast(""+e.message)

                    }

                })


    }
}
