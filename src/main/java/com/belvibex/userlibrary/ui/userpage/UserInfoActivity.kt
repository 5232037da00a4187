/*
 * Lets the user edit the profile in userInfo (avatar, nickname, region, phone, sex and birthday)
 * and send it to UserApi. After the permission prompt is answered, initView fills the views and
 * wires the click handlers, and initData loads the city list. A picked picture arrives through
 * onEventBus as a ConfirmPictureEvent, and a picked region arrives as an AddressEvent. Each event
 * updates fields that the submit path reads later. When the toolbar's right button is tapped,
 * upLoad first uploads a newly picked local image if there is one, then commitionUserInfo sends
 * the form map, posts UploadUserInfoEvent and closes the screen.
 */
package com.belvibex.userlibrary.ui.userpage

import android.Manifest
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.widget.ImageView
import android.widget.TextView

import com.alibaba.android.arouter.launcher.ARouter
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.request.RequestOptions
import com.belvibex.runtimelibrary.BaseActivity
import com.belvibex.runtimelibrary.common.network.RetrofitUtils
import com.belvibex.runtimelibrary.common.network.ServiceCreator
import com.belvibex.runtimelibrary.event.AddressEvent
import com.belvibex.runtimelibrary.event.ConfirmPictureEvent
import com.belvibex.runtimelibrary.event.MessageEvent
import com.belvibex.runtimelibrary.event.UploadUserInfoEvent
import com.belvibex.runtimelibrary.model.FollwersRow
import com.belvibex.runtimelibrary.ui.pictureselect.PictureOrVideoActivity
import com.belvibex.runtimelibrary.util.MyLog.Logd
import com.belvibex.runtimelibrary.util.showToastOnUiThread
import com.belvibex.runtimelibrary.util.dialog.BaseDialog
import com.belvibex.runtimelibrary.util.dialog.DateDialog
import com.belvibex.runtimelibrary.util.dialog.MenuDialog
import com.belvibex.runtimelibrary.widget.CustomToolBar
import com.belvibex.runtimelibrary.widget.NoPasteEditText
import com.belvibex.userlibrary.R
import com.belvibex.userlibrary.api.UserApi
import com.belvibex.userlibrary.model.CityDataBean
import com.google.gson.Gson
import com.lxj.xpopup.XPopup
import com.permissionx.guolindev.PermissionX

import io.reactivex.Observer
import io.reactivex.disposables.Disposable

import java.io.File
import java.net.URLEncoder
import java.util.ArrayList
import java.util.Calendar
import java.util.HashMap

import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class UserInfoActivity : BaseActivity() {

    /**
     * Set by the ARouter injector from the "userinfo" extra and may be null. When it is null, the
     * views keep their layout defaults, sex cannot be changed and it is sent as an empty string.
     */
    @JvmField
    var userInfo: FollwersRow? = null

    // 头像
    private var uploadUserAvatar: String = ""

    // uploadUserAvatar already holds the server result of the upload
    private var avatarUploaded = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_user_info)
        // initView and initData run only inside this callback, so no click handlers exist and no
        // city data loads until the permission request is answered.
        PermissionX
            .init(this)
            .permissions(
                Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.WRITE_EXTERNAL_STORAGE
            ).request { allGranted, grantedList, deniedList ->
                initView()
                initData()
            }
    }

    /**
     * On success the result replaces cityLists. On error the failure is only logged and cityLists
     * stays empty.
     */
    private fun initData() {
        ServiceCreator.create(UserApi::class.java).getCityList()
            .compose(RetrofitUtils.transformer())
            .subscribe(object : Observer<ArrayList<CityDataBean>> {
                override fun onComplete() {
                    Logd("getCityList is onComplete")
                }

                override fun onSubscribe(d: Disposable) {
                    Logd("getCityList is onSubscribe")
                }

                override fun onNext(t: ArrayList<CityDataBean>) {
                    Logd("getCityList onNext is ${Gson().toJson(t)}")
                    cityLists = t
                    setcity()
                }

                override fun onError(e: Throwable) {
                    Logd("getCityList onError is ${Gson().toJson(e)}")
                }
            })
    }

    private fun initView() {
        // Opens the picture selector for a single picture. The result comes back through
        // onEventBus, which shows it and stores its path for upload.
        findViewById<ImageView>(R.id.userAvatar).setOnClickListener {
            ARouter.getInstance().build("/runtimelibrary/pictureorvideoactivity")
                .withInt("type", PictureOrVideoActivity.SELECT_PICTURE)
                .withInt("maxSelect", 1)
                .navigation()
        }
        if (null != userInfo) {
            Glide.with(this)
                .load(userInfo!!.photoUrl)
                .apply(RequestOptions.bitmapTransform(CircleCrop()))
                .into(findViewById<ImageView>(R.id.userAvatar))
        }

        // 昵称
        userInfo?.let {
            if ("" != it.nickName) {
                findViewById<NoPasteEditText>(R.id.nameEditText).setText(
                    Editable.Factory.getInstance().newEditable(it.nickName)
                )
            }
        }

        // 地址
        userInfo?.let { userinfo ->
            if ("" != userinfo.province) {
                // A stored province is shown in grey. An empty province, or a null userInfo, falls
                // to the green branches. The elvis only fires when userInfo is null, because
                // otherwise the let block returns Unit, which is non-null.
                findViewById<TextView>(R.id.cityTextView).text=userinfo.province
                findViewById<TextView>(R.id.cityTextView).setTextColor(getColor(R.color.text_909A99))
            } else {
                findViewById<TextView>(R.id.cityTextView).setTextColor(getColor(R.color.text_00B07F))
            }
        } ?: findViewById<TextView>(R.id.cityTextView).setTextColor(getColor(R.color.text_00B07F))

        // 电话
        userInfo?.let { userinfo ->
            if ("" != userinfo.phone) {
                findViewById<TextView>(R.id.phoneEditText).text=userinfo.phone
            }
        }

        // 性别
        userInfo?.let {
            // 1 shows "男" and 2 shows "女". Any other value leaves the field as laid out.
            when (it.sex) {
                1 -> {
                    findViewById<TextView>(R.id.sexEditText).text=Editable.Factory.getInstance().newEditable("男")
                }
                2 -> {
                    findViewById<TextView>(R.id.sexEditText).text=Editable.Factory.getInstance().newEditable("女")
                }
            }
            // addressId starts as the stored provinceId, so submitting without choosing a region
            // resends the current one.
            addressId = it.provinceId
        }
        findViewById<TextView>(R.id.sexEditText).setOnClickListener { selectSex() }

        val birthDayTextView = findViewById<TextView>(R.id.birthDayTextView)
        if (null != userInfo) {
            userInfo?.let {
                if (!TextUtils.isEmpty(it.birth)) {
                    birthDayTextView.text = userInfo!!.birth
                    birthDayTextView.setTextColor(getColor(R.color.text_909A99))
                } else if (TextUtils.isEmpty(it.birth)) {
                    birthDayTextView.setTextColor(getColor(R.color.text_00B07F))
                }
            }
        } else {
            birthDayTextView.setTextColor(getColor(R.color.text_00B07F))
        }
        birthDayTextView.setOnClickListener {
            selectBirthDay()
        }

        //选择地址
        findViewById<TextView>(R.id.cityTextView).setOnClickListener { selectCity() }

        // 提交
        findViewById<CustomToolBar>(R.id.toolbarCustomToolBar).tvRight.setTextColor(getColor(R.color.white))
        findViewById<CustomToolBar>(R.id.toolbarCustomToolBar).tvRight.setBackgroundResource(R.color.login_green_color)
        // The toolbar's right button is the only entry point to submitting.
        findViewById<CustomToolBar>(R.id.toolbarCustomToolBar).setOnRightClickListener(object : CustomToolBar.OnRightClickListener {
            override fun onClick() {
                upLoad()
            }

        })
    }

    private var cityId = 0

    /**
     * Position 0 sets sex to 1 and position 1 sets sex to 2, matching the display mapping in
     * initView. With a null userInfo, neither the text nor the value changes.
     */
    private fun selectSex() {
        val data: MutableList<String> = ArrayList()
        data.add("男")
        data.add("女")
        MenuDialog.Builder(activity)
            .setList(data)
            .setListener(object : MenuDialog.OnListener<String> {
                override fun onSelected(dialog: BaseDialog, position: Int, text: String) {
                    userInfo?.let {
                        when (position) {
                            0 -> {
                                findViewById<TextView>(R.id.sexEditText).text="男"
                                it.sex = 1
                            }
                            1 -> {
                                findViewById<TextView>(R.id.sexEditText).text="女"
                                it.sex = 2
                            }
                        }
                    }
                }

                override fun onCancel(dialog: BaseDialog) {
                    showToastOnUiThread("取消了")
                }
            })
            .show()
    }

    /**
     * Builds the update from what the views currently show, plus the sex, addressId and
     * uploadUserAvatar fields. Birth is taken as displayed text, either the stored string or the
     * dialog's "year-month-day" form.
     */
    private fun commitionUserInfo() {
        val hashMap = HashMap<String, String>()
        val birthDay = findViewById<TextView>(R.id.birthDayTextView).text.toString()
        hashMap["birth"] = birthDay
        val userName = findViewById<NoPasteEditText>(R.id.nameEditText).text.toString()
        hashMap["nickName"] = userName
        hashMap["sex"] = userInfo?.let {
            it.sex.toString()
        } ?: ""
        // 0 means no region is known and is sent as an empty provinceId.
        if (0 != addressId) {
            hashMap["provinceId"] = addressId.toString()
        } else {
            hashMap["provinceId"] = ""
        }

        // Reached from upLoad, this value is either empty or the server value of an upload that
        // has already finished.
        if (uploadUserAvatar.isNotEmpty()) {
            hashMap["photoUrl"] = uploadUserAvatar
        }
        ServiceCreator.create(UserApi::class.java)
            .updateUser(hashMap)
            .compose(RetrofitUtils.transformer())
            .subscribe(object : Observer<String> {
                override fun onComplete() {
                    Logd("updateUser onComplete")
                }

                override fun onSubscribe(d: Disposable) {
                    Logd("updateUser onSubscribe")
                }

                // On success, the server's string is toasted, UploadUserInfoEvent is posted and
                // the screen closes. On error, the failure is only logged and the screen stays
                // open for another try.
                override fun onNext(t: String) {
                    Logd("updateUser onNext is ${Gson().toJson(t)}")
                    showToastOnUiThread(t)
                    EventBus.getDefault().post(UploadUserInfoEvent())
                    finish()
                }

                override fun onError(e: Throwable) {
                    Logd("updateUser onError is ${Gson().toJson(e)}")
                }
            })
    }

    /**
     * There are three cases. With no new avatar, the form is sent without a photo. If the avatar
     * is already uploaded, for example when an earlier update failed after a successful upload,
     * the stored server value is reused without uploading again. Otherwise the local file is
     * uploaded first.
     */
    private fun upLoad() {
        if (uploadUserAvatar == "" || avatarUploaded) {
            commitionUserInfo()
            return
        }
        // The file is sent as an application/octet-stream part named "file", with the URL-encoded
        // local path as its filename, next to a "type" field.
        val bridge = MultipartBody.Builder().setType(MultipartBody.FORM)
        //追加参数
        bridge.addFormDataPart(
            "file",
            URLEncoder.encode(uploadUserAvatar, "UTF-8"),
            RequestBody.create("application/octet-stream".toMediaTypeOrNull(), File(uploadUserAvatar))
        )
        bridge.addFormDataPart("type", "1")
        ServiceCreator.create(UserApi::class.java)
            .uploadPicture(bridge.build())
            .compose(RetrofitUtils.transformer())
            .subscribe(object : Observer<ArrayList<String>> {
                override fun onComplete() {
                    Logd("uploadPicture onComplete")
                }

                override fun onSubscribe(d: Disposable) {
                    Logd("uploadPicture onSubscribe")
                }

                override fun onNext(t: ArrayList<String>) {
                    Logd("uploadPicture onNext is ${Gson().toJson(t)}")
                    // Only the first returned string is kept. An empty list clears the avatar
                    // without submitting, so the next tap sends the profile with no photo. An
                    // upload error leaves the local path and the false flag in place, so the next
                    // tap tries the upload again.
                    if (t.size > 0) {
                        uploadUserAvatar = t[0]
                        avatarUploaded = true
                        commitionUserInfo()
                    } else {
                        uploadUserAvatar = ""
                    }
                }

                override fun onError(e: Throwable) {
                    Logd("uploadPicture onError is ${Gson().toJson(e)}")
                }
            })
    }


    /**
     * The dialog opens on 19700101. The chosen date is written without zero padding: 1990, 3, 7
     * becomes "1990-3-7".
     */
    private fun selectBirthDay() {
        DateDialog.Builder(this)
            .setTitle(getString(R.string.date_title))
            .setConfirm(getString(R.string.common_confirm))
            .setCancel(getString(R.string.common_cancel))
            // 默认日期
            .setDate("19700101")
            .setListener(object : DateDialog.OnListener {
                override fun onSelected(dialog: BaseDialog, year: Int, month: Int, day: Int) {
                    val calendar = Calendar.getInstance()
                    calendar[Calendar.YEAR] = year
                    calendar[Calendar.MONTH] = month - 1
                    calendar[Calendar.DAY_OF_MONTH] = day

                    val birthDayTextView = findViewById<TextView>(R.id.birthDayTextView)
                    birthDayTextView.text="$year-$month-$day"
                }

                override fun onCancel(dialog: BaseDialog) {}
            })
            .show()
    }

    /**
     * The chosen region is applied in onEventBus when an AddressEvent arrives.
     */
    private fun selectCity() {
        val addressPop = XPopup.Builder(activity)
            .asCustom(AddressPop(activity!!))
        addressPop.show()
    }

    private var addressName: String = ""
    /**
     * 0 means no region, and commitionUserInfo then sends an empty provinceId.
     */
    private var addressId = 0
    private var cityLists = arrayListOf<CityDataBean>()

    /**
     * A ConfirmPictureEvent with data uses the first entry as the new avatar. It resets
     * avatarUploaded so the next submit uploads it, and an empty list is ignored. An AddressEvent
     * sets the region name shown and the id that gets submitted.
     */
    @Subscribe
    fun onEventBus(eventMessage: MessageEvent) {
        if (eventMessage is ConfirmPictureEvent) {
            if (eventMessage.data.isNotEmpty()) {
                uploadUserAvatar = eventMessage.data[0]
                avatarUploaded = false
                Glide.with(this)
                    .load(eventMessage.data[0])
                    .apply(RequestOptions.bitmapTransform(CircleCrop()))
                    .into(findViewById<ImageView>(R.id.userAvatar))
            }
        } else if (eventMessage is AddressEvent) {
            addressName = eventMessage.name
            addressId = eventMessage.id
            findViewById<TextView>(R.id.cityTextView).text=addressName
        }
    }

    /**
     * Province and city are matched as substrings of bean names. cityId takes the id of the last
     * child whose name contains city. If no child matched and cityId is still 0, it takes the
     * province bean's id.
     */
    private fun selectCity(province: String, city: String) {
        if (cityLists.isEmpty()) {
            return
        }
        for (cityDataBean in cityLists) {
            if (cityDataBean.name.contains(province)) {
                for (childrenBean in cityDataBean.children) {
                    if (childrenBean.name.contains(city)) {
                        cityId = childrenBean.id
                    }
                }
                if (cityId == 0) {
                    cityId = cityDataBean.id
                }
            }
        }
    }

    private fun setcity() {
        if (cityLists.isEmpty()) {
            return
        }
    }

}
