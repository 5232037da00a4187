/*
 * Holds app-wide state in one companion object: the application context and a main-thread handler
 * set by initialize, user, course, location and setting values kept through SharedUtil, and fixed
 * service addresses and share paths. Stored properties follow three patterns. Some read SharedUtil
 * on every get. Others cache in their backing field and read the store again only while the field
 * still holds its sentinel ("-1", -1 or 定位失败). The rest live only in memory. Setters write both
 * the field and the store, so values survive a restart, and userExit returns the login values to
 * their sentinels.
 */
package com.belvibex.runtimelibrary

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper

import com.belvibex.runtimelibrary.util.SharedUtil

class Zsb {
    companion object {
        /**
         * Read once from the system property zsb.baseUrl when the companion is first used,
         * otherwise the built-in default; getBaseUrl hands it out.
         */
        private var BASE_URL: String = System.getProperty("zsb.baseUrl", "http://203.0.113.10:9094/zsb/")
        /** 直播服务的进房登录地址（设置 zsb.liveLoginUrl 可指向别的服务） */
        val liveLoginUrl: String = System.getProperty("zsb.liveLoginUrl", "https://open.talk-fun.com/live/mobile/login.php")
        /** 意见反馈的提交地址（设置 zsb.feedbackUrl 可指向别的服务） */
        val feedbackUrl: String = System.getProperty("zsb.feedbackUrl", "https://www.feedback-host.example/live/oneline/recoveryQuestionNoLogin.do")
        var BASE_IMGURL: String = "http://img.campus.example/"
            private set

        /**
         * Both lateinit fields are filled only by initialize; reading either one before that
         * throws UninitializedPropertyAccessException.
         */
        lateinit var applicationContext: Context
            private set
        lateinit var handler: Handler
            private set

        /**
         * Call this before anything reads applicationContext or handler; a second call replaces
         * both. Work posted to the handler runs on the main (UI) thread because it is bound to the
         * main looper.
         */
        fun initialize(context: Context) {
            applicationContext = context
            handler = Handler(Looper.getMainLooper())
        }

        /**
         * The user id itself is the storage key, so each user has one saved entry and the next
         * save overwrites it.
         */
        fun saveVideoTime(userId:String, content: String) {
            SharedUtil.save(userId, content)
        }

        /**
         * Returns "" when nothing was saved under this user id.
         */
        fun getSaveVideoTime(userId:String): String {
            return SharedUtil.read(userId, "").toString()
        }

        // wifi 与 mainPermissions 共用的缓存值
        private var isWifi = false
        /**
         * The getter reads "credits" on every access and overwrites the field, so the field only
         * mirrors the last read. After credits = 5, a get returns 5 from the store, even after a
         * restart.
         */
        var credits : Int = 0
            set(value) {
                field = value
                SharedUtil.save("credits", value)
            }

            get() {
                field = SharedUtil.read("credits", 0)
                return field
            }



        /**
         * Each get reads the "wifi" key, defaulting to false; the setter writes both the shared
         * isWifi field and the key.
         */
        var wifi :Boolean
            set(value) {
                isWifi = value
               SharedUtil.save("wifi", value)
            }

            get() {
                isWifi = SharedUtil.read("wifi",false)
                return isWifi
            }

        //答题弹窗是否继续倒计时
        private var isCoursepop = false

        /**
         * Same read-on-every-get pattern with the "coursepop" key; userExit writes false to that
         * key directly.
         */
        var saveCoursePop :Boolean
            set(value) {
                isCoursepop = value
                SharedUtil.save("coursepop", value)
            }

            get() {
                isCoursepop = SharedUtil.read("coursepop",false)
                return isCoursepop
            }


        /**
         * Sentinel caching: the store is read only while the field is -1. If the store holds 12,
         * the first get loads 12 into the field and later gets return 12 without reading. If the
         * store holds -1 or has no key, every get reads it again.
         */
        var cityId: Int = -1
            get() {
                // 如果 cityId 为 -1，从 SharedPreferences 中读取并更新 cityId
                if(-1== field) field = SharedUtil.read("cityId", -1)
                return field
            }
            set(value) {
                // 保存时同步更新到 SharedPreferences
                field = value
                SharedUtil.save("cityId", value)
            }

        /**
         * Same sentinel caching with "-1"; the !! throws if SharedUtil.read gives null. A loaded
         * value stays cached until something sets it again, for example userExit.
         */
        var uersId: String = "-1"
            get() {
                // 如果 uersId 为 "-1"，从 SharedPreferences 读取并更新 uersId
                if ("-1" == field) field = SharedUtil.read("uersId", "-1")!!
                return field
            }
            set(value) {
                // 同步更新到 SharedPreferences
                field = value
                SharedUtil.save("uersId", value)
            }

        var uersName: String = "-1"
            get() {
                // 如果 uersName 为 "-1"，从 SharedPreferences 读取并更新 uersName
                if ("-1" == field) field = SharedUtil.read("uersName", "-1")!!
                return field
            }
            set(value) {
                // 同步更新到 SharedPreferences
                field = value
                SharedUtil.save("uersName", value)
            }

        /**
         * A plain reference, written only through setCurrentActicity.
         */
        private var currentActivity: Activity? = null
            set(value) {
                field = value
            }

        /**
         * No cache: each get reads "UpDown", defaulting to false.
         */
        var UpDown: Boolean
            get() = SharedUtil.read("UpDown", false)
            set(value) {
                SharedUtil.save("UpDown", value)
            }

        /**
         * Here the sentinel is the text 定位失败, so storing that same text makes every later get read
         * the store again.
         */
        var cityName: String = "定位失败"
            get() {
                // 如果 cityName 为 "定位失败"，从 SharedPreferences 读取并更新 cityName
                if ("定位失败" == field) field = SharedUtil.read("cityName", "定位失败")!!
                return field
            }
            set(value) {
                // 同步更新到 SharedPreferences
                field = value
                SharedUtil.save("cityName", value)
            }

        var cityNameFail: String = "定位失败"
            get() {
                // 如果 cityNameFail 为 "定位失败"，从 SharedPreferences 读取并更新 cityNameFail
                if ("定位失败" == field) field = SharedUtil.read("cityNameFail", "定位失败")!!
                return field
            }
            set(value) {
                // 同步更新到 SharedPreferences
                field = value
                SharedUtil.save("cityNameFail", value)
            }

        var courseId: String = "-1"
            get() {
                // 如果 courseId 为 "-1"，从 SharedPreferences 读取并更新 courseId
                if ("-1" == field) field = SharedUtil.read("courseId", "-1")!!
                return field
            }
            set(value) {
                // 同步更新到 SharedPreferences
                field = value
                SharedUtil.save("courseId", value)
            }

        var courseName: String = "-1"
            get() {
                // 如果 courseName 为 "-1"，从 SharedPreferences 读取并更新 courseName
                if ("-1" == field) field = SharedUtil.read("courseName", "-1")!!
                return field
            }
            set(value) {
                // 同步更新到 SharedPreferences
                field = value
                SharedUtil.save("courseName", value)
            }

        /**
         * A token of "-1" is what isLogin treats as logged out.
         */
        var token: String = "-1"
            get() {
                // 如果 token 為 "-1"，從 SharedPreferences 讀取並更新 token
                if ("-1" == field) field = SharedUtil.read("token", "-1")!!
                return field
            }
            set(value) {
                // 同步更新到 SharedPreferences
                field = value
                SharedUtil.save("token", value)
            }
        val isARouterDebug: Boolean = true

        /**
         * JvmName fixes the Java accessor names to getrefusePermissionTime and
         * setrefusePermissionTime. The getter returns 0 when nothing was stored.
         */
        @get:JvmName("getrefusePermissionTime")
        @set:JvmName("setrefusePermissionTime")
        var refusePermissionTime: Long
            get() = SharedUtil.read("refusePermissionTime", 0L) // 默认返回 0
            set(value) {
                SharedUtil.save("refusePermissionTime", value)
            }

        /**
         * Uses the "mainPermissions" key but goes through isWifi, the same field the wifi property
         * uses. That field holds whichever of the two was touched last. Both getters read their
         * own key again, so the values they return stay separate.
         */
        @get:JvmName("getmainPermissions")
        @set:JvmName("setmainPermissions")
        var mainPermissions : Boolean
            set(value) {
                isWifi = value
                SharedUtil.save("mainPermissions", value)
            }
            get() {
                isWifi = SharedUtil.read("mainPermissions",false)
                return isWifi
            }


        /**
         * Goes through the token getter, so the first call may load the token from the store. It
         * returns true for any token other than "-1".
         */
        fun isLogin(): Boolean {
            return "-1" != token
        }
        fun getBaseUrl(): String {
            return BASE_URL
        }

        fun setCurrentActicity(activity: Activity){
            currentActivity = activity
        }

        /**
         * Throws NullPointerException if setCurrentActicity has not run yet.
         */
        fun getCurrentActivity(): Activity {
            return currentActivity!!
        }

        /**
         * The course id is used directly as the key; getCourseFirst returns false for an id that
         * was never set.
         */
        fun setCourseFirst(courseId: String, course: Boolean){
            SharedUtil.save(courseId,course)
        }

        fun getCourseFirst(courseId: String): Boolean {
            return SharedUtil.read(courseId,false)
        }

        /**
         * Each setter below stores its sentinel, and then the uersId and token keys are removed.
         * Later gets find "-1" in the field, read the store, and get the default "-1", so isLogin
         * turns false. phoneNum and courseScore keep their stored sentinel instead of being
         * removed. uersName, courseId and the city values are left unchanged.
         */
        fun userExit() {

            // 重置token为-1
            token = "-1"

            // 重置手机号
            phoneNum = "-1"

            // 重置学习积分
            courseScore = -1

            // 清空用户ID
            uersId = "-1"

            // 移除 uersId 和 token 的 SharedPreferences 键值
            SharedUtil.clear("uersId")
            SharedUtil.clear("token")

            // 重置答题弹窗状态
            SharedUtil.save("coursepop", false)
        }

        /**
         * Backed by the key "PRIVACY", not the property name. There is no cache.
         */
        var savePRIVACY: Boolean
            set(value) {
                SharedUtil.save("PRIVACY", value)
            }
            get() = SharedUtil.read("PRIVACY", false)




        /**
         * Same sentinel caching as uersId, using the key "phoneNum".
         */
        var phoneNum : String = "-1"
            get() {
                if ("-1" == field) field = SharedUtil.read("phoneNum", "-1")!!
                return field
            }
            set(value) {
                // 同步更新到 SharedPreferences
                field = value
                SharedUtil.save("phoneNum", value)
            }


        /**
         * Memory only: it is never stored, so it starts as "" after each restart.
         */
        var consultUrl : String = ""
            set(value) {
                field = value
            }


        /**
         * -1 is both the sentinel and the value userExit resets to, so a reset score is read from
         * the store again on every get.
         */
        var courseScore : Int = -1
            get() {
                if (-1 == field) field = SharedUtil.read("courseScore", -1)
                return field
            }
            set(value) {
                // 保存时同步更新到 SharedPreferences
                field = value
                SharedUtil.save("courseScore", value)
            }


        /**
         * 考试科目
         */
        const val kaoshikemu = "http://web.campus.example/gxplatform/zsbhtml/h5/urlskip/kskm.html?provinceId="

        /**
         * Like the other constants ending in provinceId=, the caller appends the province id
         * directly; the next constant instead has a fixed type=2 and no province slot.
         */
        const val baoming = "http://web.campus.example/gxplatform/zsbhtml/h5/applyonline/applyonline.html?type=1&provinceId="

        const val baomingshare = "http://web.campus.example/gxplatform/zsbhtml/h5/applyonline/applyonline.html?type=2"

        /**
         * 报考时间
         */
        const val baokaoshij = "http://web.campus.example/gxplatform/zsbhtml/h5/urlskip/bmsj.html?provinceId="

        /**
         * 录取分数
         */
        const val luqufenshu = "http://web.campus.example/gxplatform/zsbhtml/h5/urlskip/lqfs.html?provinceId="

        /**
         * 招生计划
         */
        const val zhaoshengjihua = "http://web.campus.example/gxplatform/zsbhtml/h5/urlskip/zsjh.html?provinceId="

        /**
         * 更多考试
         */
        const val fuwudating = "http://web.campus.example/gxplatform/zsbhtml/h5/urlskip/examinationMore.html?type=1&provinceId="
        /**
         * 交流群
         */
        const val jiaoliuqun = "http://web.campus.example/gxplatform/zsbhtml/h5/communicationGroup/communicationGroup.html?provinceId="
        /**
         * From here on most entries are relative page paths, not full addresses; nothing here
         * joins them to a host.
         */
        const val gongzhong = "home/pages/wechat/page"


        val shareTitle = "dabaicai title"
        val shareDescription = "dabaicai description"
        const val shareUrl = "pages/home/index/page"
        const val shareCommunityDetial ="packageA/pages/community/article/page"
        val shareCommunityMinUrl = "packageA/pages/community/release/page"
        const val shareFreeCourse = "pages/credit_activity/assist/page?url=https://mp.weixin.qq.com/s/ZjLRTqlFTrwS4QIUUEDF2g"

        const val shareAppUrlTitle = "星火专升本，助力升本科"
        const val shareAppUrlContent = "我正在星火专升本快乐的学习，快来加入我们吧"
        const val shareAppUrl = "http://web.campus.example/gxplatform/zsbhtml/h5/appdown/appdown.html"
        /**
         * String.format fills the four %s slots in order: id, password, nickname, mode.
         */
        const val LIVE_LOGIN = "http://open.talk-fun.com/live/mobile/login.php?id=%s&password=%s&nickname=%s&mode=%s"

        /**
         * Both getters return the constants unchanged, as methods that Java callers can use.
         */
        fun getShareUrl(): String {
            return shareUrl
        }

        fun getShareAppUrl(): String {
            return shareAppUrl
        }

    }
}
