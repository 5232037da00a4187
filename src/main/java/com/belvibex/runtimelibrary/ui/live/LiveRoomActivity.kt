/*
 * Runs a live class room on HtSdk and shows its events in this screen. onCreate calls
 * initLiveAbout, initListener, initAdapter and initView in that order. initLiveAbout passes
 * Flplayer, flCamera and mToken to the SDK, hands it the status views and registers this activity
 * for chat, member count, flower, broadcast and video callbacks, plus the "chat:disable:all"
 * event. The chatEnable flag then gates sending chat and flowers. ScreenSwitchUtils holds the
 * portrait and full-screen state, which updateLayout and setFullScreen read. The lifecycle methods
 * forward to the SDK and pair the wake lock and the network receiver.
 */
package com.belvibex.runtimelibrary.ui.live

import android.app.Activity
import android.content.Context
import android.content.IntentFilter
import android.content.res.Configuration
import android.net.ConnectivityManager
import android.os.Bundle
import android.os.Handler
import android.os.PowerManager
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.request.RequestOptions
import com.belvibex.runtimelibrary.BaseActivity
import com.belvibex.runtimelibrary.R
import com.belvibex.runtimelibrary.common.OnItemViewClickListener
import com.belvibex.runtimelibrary.event.MessageEvent
import com.belvibex.runtimelibrary.event.OutLoginEvent
import com.belvibex.runtimelibrary.event.OutVideEvent
import com.belvibex.runtimelibrary.model.ChatDisableAllStatusEntity
import com.belvibex.runtimelibrary.model.ExpressionEntity
import com.belvibex.runtimelibrary.util.DimensionUtils
import com.belvibex.runtimelibrary.util.ExpressionUtil
import com.belvibex.runtimelibrary.util.ScreenSwitchUtils
import com.belvibex.runtimelibrary.util.showToast
import com.belvibex.runtimelibrary.widget.NetWorkStateReceiver
import com.ruffian.library.RTextView
import com.talkfun.sdk.HtSdk
import com.talkfun.sdk.event.Callback
import com.talkfun.sdk.event.HtBroadcastListener
import com.talkfun.sdk.event.HtDispatchChatMessageListener
import com.talkfun.sdk.event.HtDispatchFlowerListener
import com.talkfun.sdk.event.HtDispatchRoomMemberNumListener
import com.talkfun.sdk.event.LiveInListener
import com.talkfun.sdk.event.VideoConnectListener
import com.talkfun.sdk.module.BroadcastEntity
import com.talkfun.sdk.module.ChatEntity
import com.talkfun.sdk.module.RoomInfo

import com.google.gson.Gson

import io.socket.emitter.Emitter

import kotlinx.android.synthetic.main.activity_live_room.*

import org.greenrobot.eventbus.Subscribe
import org.json.JSONObject

/**
 * Each SDK callback runs on this one instance, so all of them share the fields below.
 */
class LiveRoomActivity : BaseActivity(), HtDispatchChatMessageListener, LiveInListener,
    HtDispatchRoomMemberNumListener, HtDispatchFlowerListener,
    HtBroadcastListener, VideoConnectListener {

    private var mHtSdk: HtSdk? = null
    private var wakeLock: PowerManager.WakeLock? = null
    private var roomInfo: RoomInfo? = null
    /**
     * Set in onLiveStart and cleared in onLiveStop.
     */
    private var isLiveStart: Boolean = false
    /**
     * Set in the overridden finish, so that onLiveStart does nothing once the activity is closing.
     */
    private var isFinish: Boolean = false
    private var failView: View? = null
    private var loadingView: View? = null
    private var waitView: View? = null
    private var overView: View? = null
    private lateinit var adapterExpression: LiveRoomExpressionAdapter
    private var expressionList = ArrayList<ExpressionEntity>()
    /**
     * When true, the expression panel is hidden. ivExpression and tvSend flip it together with
     * rvExpression's visibility.
     */
    private var isShow = true
    /**
     * True while the video and the whiteboard are swapped, so that onVideoVisible can swap them
     * back before it hides the camera.
     */
    private var isExchangeViewContainer = false
    /**
     * The latest count from setFlowerNum. setSendStatus shows it again when the input becomes
     * empty.
     */
    private var flowerNum: Int = 0
    private var fullScrall = true

    private fun initLiveAbout() {
        val powerManager = getSystemService(Context.POWER_SERVICE) as PowerManager
        // Created here only. onResume acquires it and onStop releases it when it is held.
        wakeLock = powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK, javaClass.name)

        ScreenSwitchUtils.getInstance(this).setIsPortrait(true)
        mHtSdk = HtSdk.getInstance()
        // init has to run before the view and listener setters below, which all act on the same
        // singleton.
        mHtSdk!!.init(Flplayer, flCamera, mToken)

        mHtSdk!!.setLiveWaitView(getLiveWaitView())
        mHtSdk!!.setLiveOverView(getLiveOverView())
        mHtSdk!!.setLoadingView(getLiveLoadingView())
        mHtSdk!!.setLoadFailView(getLoadFailView())
        mHtSdk!!.setPauseInBackground(true)
        mHtSdk!!.setLiveListener(this)
        //设置视频连接监听
        mHtSdk!!.setVideoConnectListener(this)
        //聊天消息分发监听
        mHtSdk!!.setHtDispatchChatMessageListener(this)
        //在线人数分发监听
        mHtSdk!!.setHtDispatchRoomMemberNumListener(this)
        //广播分发监听
        mHtSdk!!.setHtBroadcastListener(this)
        //鲜花分发监听
        mHtSdk!!.setHtDispatchFlowerListener(this)
        //播放器加载状态监听
        mHtSdk!!.setOnPlayerLoadStateChangeListener { }

        //全员禁言监听
        mHtSdk!!.on("chat:disable:all", object : Emitter.Listener {
            // Each argument is cast to JSONObject, so an argument of another type throws here.
            override fun call(vararg objects: Any?) {
                if (objects.isEmpty())
                    return
                for (args in objects) {
                    val data = args as JSONObject

                    val userChatBan = data.optJSONObject("args")
                    // The parse and the input update run on the main thread, because setCanInput
                    // changes inputEdt.
                    runOnUiThread {
                        val chatAllStatus = Gson().fromJson(
                            userChatBan.toString(),
                            ChatDisableAllStatusEntity::class.java
                        )
                        // chatEnable is true unless status equals DISABLE, and the
                        // input field is locked or unlocked to match.
                        chatEnable = chatAllStatus.status != chatAllStatus.DISABLE
                        setCanInput(chatEnable)
                    }
                }
            }
        })
    }

    private fun getLoadFailView(): View? {
        // Inflated once and then cached, so the SDK gets the same view instance on every call.
        if (null == failView) {
            failView = LayoutInflater.from(this).inflate(R.layout.layout_live_wait, null)
        }
        return failView
    }

    private fun getLiveLoadingView(): View? {
        if (null == loadingView) {
            loadingView = LayoutInflater.from(this).inflate(R.layout.layout_live_loading, null)
        }
        return loadingView
    }

    private fun getLiveWaitView(): View? {
        if (null == waitView) {
            waitView = LayoutInflater.from(this).inflate(R.layout.layout_live_wait, null)
        }
        return waitView
    }

    private fun getLiveOverView(): View? {
        if (null == overView) {
            overView = LayoutInflater.from(this).inflate(R.layout.layout_live_over, null)
            // The exit button on the live-over view goes through the overridden finish, which also
            // sets isFinish.
            val rtvOut = overView!!.findViewById<RTextView>(R.id.rtv_out)
            rtvOut.setOnClickListener { finish() }
        }
        return overView
    }

    /**
     * 初始化后回调
     */
    override fun onLaunch() {
        // 直播状态
        val mHtSdk = mHtSdk
        if (mHtSdk != null) {
            // For "stop", only a toast is shown and roomInfo is not read. For "start", "wait" or
            // any other status, roomInfo is taken from the SDK.
            if ("stop" == mHtSdk.getInitLiveStatus()) {
                showToast("直播已结束")
            } else {
                if ("start" == mHtSdk.getInitLiveStatus()) {
                    showToast("直播已开始")
                } else if ("wait" == mHtSdk.getInitLiveStatus()) {
                    showToast("直播未开始")
                }
                roomInfo = mHtSdk.getRoomInfo()
            }
        }
    }

    /**
     * 初始化失败回调
     */
    override fun onInitFail(msg: String?) {
        showToast("初始化房间失败")
        finish()
    }

    override fun onLiveStart() {
        showToast("直播开始")

        // The toast shows before this check, but after finish neither isLiveStart nor roomInfo
        // changes.
        if (isFinish)
            return

        isLiveStart = true
        if (null != roomInfo || null != mHtSdk)
            roomInfo = mHtSdk!!.getRoomInfo()
    }

    override fun onLiveStop() {
        isLiveStart = false
    }

    override fun memberForceout() {
        memberOut()
    }

    override fun memberKick() {
        memberOut()
    }

    override fun connectVideoError(videoError: String) {
        showToast(videoError)
    }

    private fun memberOut() {
        showToast("您已经被管理员请出该房间了")
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_live_room)
        // If any step throws, the later steps are skipped and the activity stays open, only partly
        // set up.
        try {
            initLiveAbout()
            initListener()
            initAdapter()
            initView()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * These four fields are filled from intent extras with the same keys by the generated ARouter
     * injector. initLiveAbout reads mToken, so it must be set before onCreate runs.
     */
    @JvmField
    var mToken: String? = null

    @JvmField
    var title: String? = null

    @JvmField
    var teacherName: String? = null

    @JvmField
    var teacherPic: String? = null

    private var handler: Handler? = null
    private fun initView() {
        handler = Handler()

        Glide.with(activity!!)
            .load(teacherPic)
            .apply(
                RequestOptions.bitmapTransform(CircleCrop())
                    .error(R.mipmap.icon_user_placeholder)
            )
            .into(tvTeacherPic)
        tvTeachername.text = teacherName.toString()
        tvTitle.text = title.toString()
    }

    /**
     * Parallel to expressionResIds by index: entry i pairs expressionChars[i] with
     * expressionResIds[i]. Both hold 11 entries.
     */
    private val expressionChars =
        arrayOf(
            "[aha]",
            "[hard]",
            "[good]",
            "[love]",
            "[flower]",
            "[cool]",
            "[why]",
            "[pitiful]",
            "[amaz]",
            "[bye]",
            "[delete]",
        )

    private val expressionResIds = intArrayOf(
        R.mipmap.aha,
        R.drawable.a5,
        R.mipmap.good,
        R.mipmap.love,
        R.mipmap.flower,
        R.mipmap.cool,
        R.mipmap.why,
        R.mipmap.pitiful,
        R.mipmap.amaz,
        R.mipmap.bye,
        R.mipmap.iv_delete_expression
    )

    private lateinit var adapterChat: LiveRoomAdapter
    private var chatMessageList = ArrayList<ChatEntity>()

    private fun initAdapter() {
        // If the two arrays ever differ in length, no expressions are added and the grid stays
        // empty.
        if (expressionChars.size == expressionResIds.size) {
            for (i in expressionChars.indices) {
                expressionList.add(ExpressionEntity(expressionResIds[i], expressionChars[i]))
            }
        }
        adapterExpression =
            LiveRoomExpressionAdapter(this, expressionList, object : OnItemViewClickListener<ExpressionEntity>{
                override fun onItemViewClick(position: Int, data: ExpressionEntity) {
                    // The delete entry is recognised by its resource id, not by its "[delete]"
                    // text.
                    if (data.resId == R.mipmap.iv_delete_expression) OnExpressionRemove()
                    else OnExpressionSelected(data)
                    hideSoftKeyboard()
                }
            })
        rvExpression.adapter = adapterExpression
        // The grid has 7 columns, so the 11 expressions fill one full row and then 4 cells of a
        // second row.
        rvExpression.layoutManager = object : GridLayoutManager(activity!!, 7) {
            override fun canScrollVertically() = true
        }

        adapterChat = LiveRoomAdapter(this, chatMessageList)
        rvTalk.adapter = adapterChat
        rvTalk.layoutManager = LinearLayoutManager(activity!!, RecyclerView.VERTICAL, false)
    }

    fun OnExpressionSelected(data: ExpressionEntity?) {
        if (data == null)
            return
        var strContent = ""
        // The code appends at the end of the text, wherever the cursor is, and then moves the
        // cursor to the end.
        strContent = inputEdt.getText().toString() + data.character
        // Re-renders the whole text so that each expression tag is shown as its image.
        inputEdt.setText(ExpressionUtil.getExpressionString(this, strContent, "mipmap"))
        inputEdt.setMovementMethod(LinkMovementMethod.getInstance())
        inputEdt.setSelection(strContent.length)
    }

    fun OnExpressionRemove() {
        //表情删除事件
        val content = inputEdt.text.toString() //获取EditText的内容
        if (!TextUtils.isEmpty(content)) { //当EditText的内容不为空的时候
            val selectionStart = inputEdt.selectionStart //获得光标位置
            // Deletes the chars just before the cursor, using the count that
            // ExpressionUtil.dealContent returns for that position, and then re-renders the
            // remaining text.
            val text = inputEdt.text!!.delete(
                selectionStart - ExpressionUtil.dealContent(this, content, selectionStart),
                selectionStart
            ).toString()
            inputEdt.setText(ExpressionUtil.getExpressionString(this, text, "mipmap"))
            inputEdt.setSelection(text.length) //光标移动到尾部
        }
    }

    override fun receiveChatMessage(chatMessage: ChatEntity) {
        chatMessageList.add(chatMessage)
        // The same list is assigned again and the whole list is redrawn on each message.
        adapterChat.data = chatMessageList
        adapterChat.notifyDataSetChanged()
    }

    override fun receiveBroadcast(broadcastMessage: BroadcastEntity?) {

    }

    override fun setFlowerNum(mineNum: Int) {
        flowerNum = mineNum

        tvGiftCount.text = mineNum.toString()
    }

    override fun setFlowerLeftTime(leftTime: Int) {

    }

    override fun sendFlowerSuccess(obj: String?) {
        try {
            // Example: {"amount":3,...} becomes a chat entry whose text is
            // "[flower][flower][flower]". An amount of 0 or less adds nothing. A malformed JSON
            // string is ignored by the empty catch.
            val json = JSONObject(obj)
            val amount = json.optInt("amount")
            if (amount <= 0) return
            var giftContent = ""
            for (i in 0 until amount) giftContent += "[flower]"
            val entity = ChatEntity()
            entity.setAvatar(json.optString("avatar"))
            entity.setNickname(json.optString("nickname"))
            entity.setXid(json.optInt("xid"))
            entity.setRole(json.optString("role"))
            entity.setTime(json.optString("sendtime"))
            entity.setMsg(giftContent)
            entity.setAvatar(json.optString("avatar"))
            chatMessageList.add(entity)
            adapterChat.data = chatMessageList
            adapterChat.notifyDataSetChanged()
        } catch (e: Exception) {
        }
    }

    override fun updateMemberTotal(count: Int) {
        tv_count.text = count.toString() + "人"
    }

    fun back() {
        // In landscape, back turns the screen to portrait instead of closing. Only in portrait
        // does it finish.
        if (resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) ScreenSwitchUtils.getInstance(
            this
        ).toggleScreen(false)
        else finish()
    }

    fun sendChatMessage(content: String?) {
        if (TextUtils.isEmpty(content)) return
        // Returns early for empty content or a null SDK. In both cases the input is not cleared.
        val mHtSdk = mHtSdk ?: return
        mHtSdk.emit(
            "chat:send",
            content, object : Callback<Any> {

                override fun failed(msg: String) {
                    if (!TextUtils.isEmpty(msg)) {
                        showToast(msg)
                    }
                }

                override fun success(obj: Any?) {
                }
            })
        // The input is cleared right after the emit, before the callback reports success or
        // failure. failed only shows a toast when its message is non-empty.
        inputEdt.setText("")
        hideSoftKeyboard()
    }

    fun sendFlower() {
        // A flower is sent only while isLiving is true. The shown count is then reset to "0" until
        // setFlowerNum reports a new value.
        val status = HtSdk.getInstance().isLiving
        if (status) {
            HtSdk.getInstance().sendFlower()
            tvGiftCount.text = "0"
        } else showToast("还没上课")
    }

    override fun onStart() {
        super.onStart()
        ScreenSwitchUtils.getInstance(this).start(this)
    }

    override fun onResume() {
        // Paired with the release in onStop, and the network receiver is paired with the
        // unregister in onPause.
        LiveWakeLock.acquire(wakeLock!!)
        HtSdk.getInstance().onResume()
        registerNetWorkStateReceiver()
        super.onResume()
    }

    override fun onPause() {
        HtSdk.getInstance().onPause()
        unRegisterNetWorkStateReceiver()
        super.onPause()
    }

    override fun onStop() {
        HtSdk.getInstance().onStop()
        // The isHeld check avoids releasing a lock that was not acquired.
        if (wakeLock != null && LiveWakeLock.isHeld(wakeLock!!)) {
            LiveWakeLock.release(wakeLock!!)
        }
        ScreenSwitchUtils.getInstance(this).stop()
        super.onStop()
    }

    override fun onDestroy() {
        ScreenSwitchUtils.getInstance(this).isOpenSwitchAuto(false)
        HtSdk.getInstance().release()
        super.onDestroy()
    }

    override fun finish() {
        // Every exit path goes through this override: init failure, kick, force-out, the exit
        // button and the EventBus events.
        isFinish = true
        super.finish()
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        val isPortrait = ScreenSwitchUtils.getInstance(this).isPortrait
        val fullScreen = ScreenSwitchUtils.getInstance(this).isFullScreen
        // FLAG_FULLSCREEN is set only in landscape full-screen and cleared only in portrait
        // non-full-screen. The other two combinations leave the window flags unchanged.
        if (!isPortrait && fullScreen) setFullScreen(this, true)
        else if (isPortrait && !fullScreen) setFullScreen(this, false)
        //横竖屏layout切换
        updateLayout()
        // Runs after updateLayout, so the SDK sees the resized rlPlayer.
        HtSdk.getInstance().onConfigurationChanged()

        super.onConfigurationChanged(newConfig)
    }

    /**
     * 全屏，显示通知栏
     */
    fun setFullScreen(activity: Activity?, fullScreen: Boolean) {
        if (activity == null) {
            return
        }
        val window = activity.window
        val attrs = activity.window.attributes
        if (fullScreen) {
            // Entering full screen also sets the soft input mode to resize and hidden. Leaving
            // full screen clears only the flag and keeps that mode.
            attrs.flags = attrs.flags or WindowManager.LayoutParams.FLAG_FULLSCREEN
            attrs.softInputMode = WindowManager
                .LayoutParams.SOFT_INPUT_ADJUST_RESIZE or WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
        } else {
            attrs.flags = attrs.flags and (WindowManager.LayoutParams.FLAG_FULLSCREEN.inv())
        }
        window.attributes = attrs
    }

    private fun updateLayout() {
        val screenWidth = DimensionUtils.getScreenWidth(this)
        var rlPlayerHeight = DimensionUtils.getScreenHeight(this)
        //竖屏
        val isValidPortrait = ScreenSwitchUtils.getInstance(this).isPortrait
        val rlPlayerParams = rlPlayer.layoutParams

        if (isValidPortrait) {
            vStatus.visibility = View.VISIBLE
            llTool.visibility = View.VISIBLE
            // Integer math. Example: a width of 1080 gives 1080/8 = 135, then 135*6 = 810, then
            // 810 - 55 = 755 px. In landscape, the height is the full screen height.
            rlPlayerHeight = screenWidth / 8 * 6 - 55
        } else {
            vStatus.visibility = View.GONE
            llTool.visibility = View.GONE
        }

        rlPlayerParams.width = screenWidth
        rlPlayerParams.height = rlPlayerHeight
        rlPlayer.layoutParams = rlPlayerParams
        rlPlayer.requestLayout()
    }

    private var netWorkStateReceiver: NetWorkStateReceiver? = null

    /**
     * 注册网络状态变化监听广播
     */
    protected fun registerNetWorkStateReceiver() {
        // One receiver instance is reused across the register and unregister pairs in onResume and
        // onPause.
        if (netWorkStateReceiver == null) {
            netWorkStateReceiver = NetWorkStateReceiver()
        }
        val `in` = IntentFilter()
        `in`.addAction(ConnectivityManager.CONNECTIVITY_ACTION)
        registerReceiver(netWorkStateReceiver, `in`)
    }

    protected fun unRegisterNetWorkStateReceiver() {
        if (netWorkStateReceiver == null) {
            return
        }
        unregisterReceiver(netWorkStateReceiver)
    }

    fun onFullScreenChange() {
        //更新状态
        ScreenSwitchUtils.getInstance(this).setIsFullScreen(!ScreenSwitchUtils.getInstance(this).isFullScreen)
        //如果是竖排感应，不进行切换横竖屏，只更新layout
        if (ScreenSwitchUtils.getInstance(this).isSensorSwitchLandScreen) updateLayout()
        //横竖屏切换
        else ScreenSwitchUtils.getInstance(this).toggleScreen()
    }

    private fun showInputLayout() {
        if (null == handler) return
        // Runs 100 ms later. Without the handler created in initView, this does nothing.
        handler!!.postDelayed(object : Runnable {
            override fun run() {
                // llBottom is hidden only on a non-pad device in full screen. Otherwise it is
                // shown.
                if (!DimensionUtils.isPad(this@LiveRoomActivity) && ScreenSwitchUtils.getInstance(this@LiveRoomActivity).isFullScreen) {
                    //底部输入框
                    if (null != findViewById<View?>(R.id.llBottom)) findViewById<View?>(R.id.llBottom).visibility =
                        View.GONE
                } else {
                    if (null != findViewById<View?>(R.id.llBottom)) findViewById<View?>(R.id.llBottom).visibility =
                        View.VISIBLE
                }
            }
        }, 100)
    }

    private fun initListener() {
        ivBack.setOnClickListener { back() }
        ivFullScreen.setOnClickListener {
            ivFullScreen.isSelected = !ivFullScreen.isSelected
            onFullScreenChange()
            showInputLayout()
        }
        tvRefresh.setOnClickListener {
            tvRefresh.isSelected = !tvRefresh.isSelected
            HtSdk.getInstance().reload()
        }

        tvVideo.setOnClickListener {
            tvVideo.isSelected = !tvVideo.isSelected
            // This reads userVideoShow from before the toggle, and onVideoVisible then recomputes
            // it from tvVideo's new selection.
            if (userVideoShow) {
                isExchangeViewContainer = true
                tvVideo.background = resources.getDrawable(R.drawable.shape_oval_green)
            } else {
                isExchangeViewContainer = false
                tvVideo.background = resources.getDrawable(R.drawable.shape_oval_balck)
            }
            onVideoVisible(tvVideo)
        }
        tvChange.setOnClickListener {
            tvChange.isSelected = !tvChange.isSelected
            // The swap runs only while the camera container is visible, and
            // isExchangeViewContainer tracks each swap.
            if (isVideoViewContainerVisiable()) {
                HtSdk.getInstance().exchangeVideoAndWhiteboard()
                isExchangeViewContainer = !isExchangeViewContainer
            }
        }

        ivGift.setOnClickListener {
            if (chatEnable) sendFlower()
        }
        ivExpression.setOnClickListener {
            // The panel is toggled and the soft keyboard is hidden either way.
            if (isShow) {
                isShow = false
                rvExpression.visibility = View.VISIBLE
            } else {
                isShow = true
                rvExpression.visibility = View.GONE
            }
            hideSoftKeyboard()
        }

        inputEdt.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(s: Editable?) {
                // While chat is disabled, typing does not switch between the send button and the
                // gift button.
                if (chatEnable) setSendStatus()
            }
        })

        tvSend.setOnClickListener {
            if (chatEnable) {
                val content = inputEdt.text.toString()
                if (!TextUtils.isEmpty(content)) {
                    sendChatMessage(content)
                    if (!isShow) {
                        isShow = true
                        rvExpression.visibility = View.GONE
                    }
                }
            }
        }
    }

    @Subscribe
    fun onEventBus(event: MessageEvent) {
        when (event) {
            is OutVideEvent -> finish()
            is OutLoginEvent -> finish()
            else -> {
            }
        }
    }

    private fun setSendStatus() {
        if (TextUtils.isEmpty(inputEdt.text.toString())) {
            // With empty input, the gift button and count are shown. Otherwise only the send
            // button is shown.
            tvGiftCount.text = "" + flowerNum.toString()
            tvSend.visibility = View.GONE
            rlGift.visibility = View.VISIBLE
            tvGiftCount.visibility = View.VISIBLE
        } else {
            tvSend.visibility = View.VISIBLE
            rlGift.visibility = View.GONE
            tvGiftCount.visibility = View.INVISIBLE
            tvSend.text = "发送"
        }
    }

    protected var userVideoShow: Boolean = true

    var chatEnable: Boolean = true
    private var canInput = true
    fun setCanInput(canInput: Boolean) {
        this.canInput = canInput
        // A disabled chat locks the field to one line with a notice hint. Enabling restores up to
        // 10 lines.
        if (!canInput) {
            inputEdt.hint = "目前是锁屏模式,暂时不能发言哦……"
            inputEdt.isEnabled = false
            inputEdt.maxLines = 1
        } else {
            inputEdt.hint = "请输入你的发言……"
            inputEdt.isEnabled = true
            inputEdt.maxLines = 10
        }
    }

    /**
     * 对视频进行显示与隐藏
     */
    protected fun onVideoVisible(videoVisibleIv: TextView?) {
        // userVideoShow becomes true when no view is given or the view is not selected.
        this.userVideoShow = videoVisibleIv == null || !videoVisibleIv.isSelected
        if (isVideoViewContainerVisiable()) {
            if (this.isExchangeViewContainer) {
                HtSdk.getInstance().exchangeVideoAndWhiteboard()
                isExchangeViewContainer = !isExchangeViewContainer
            }
            // If the container is visible, any swap is undone first and then both camera views are
            // hidden. Otherwise the container follows the SDK's isVideoShow and rlCammera is
            // shown.
            showVideoContainer(videoVisibleIv, false)
            val findViewById = findViewById<RelativeLayout>(R.id.rlCammera)
            findViewById.visibility = View.GONE
        } else {
            showVideoContainer(videoVisibleIv, HtSdk.getInstance().isVideoShow())
            val findViewById = findViewById<RelativeLayout>(R.id.rlCammera)
            findViewById.visibility = View.VISIBLE
        }
        val isSensorNotFullLandScreen = ScreenSwitchUtils.getInstance(this).isSensorNotFullLandScreen
        if (isSensorNotFullLandScreen) updateLayout()
    }

    /**
     * 显示与隐藏我的视频容器
     */
    protected fun showVideoContainer(videoVisibleIv: TextView?, isShow: Boolean) {
        if (null != findViewById<View?>(R.id.flCamera))
            findViewById<View?>(R.id.flCamera).visibility = if (isShow) View.VISIBLE else View.INVISIBLE
        // The view's selection is overwritten to match the container's new visibility.
        if (videoVisibleIv != null) videoVisibleIv.isSelected = isShow
    }

    /**
     * 我的视频容器是否可见
     */
    protected fun isVideoViewContainerVisiable(): Boolean {
        // Only VISIBLE counts. An INVISIBLE or missing flCamera returns false.
        return null != findViewById<View?>(R.id.flCamera) && findViewById<View?>(R.id.flCamera).visibility == View.VISIBLE
    }
}
