/*
 * Runs the app's one-time startup of third-party SDKs and sibling modules from initSdk. Most calls
 * use BaseApplication.application as their context, and the X5 web engine uses
 * Zsb.applicationContext. The login and question modules are started by reflection, so if one is
 * absent, only a stack trace is printed. After setup, initSdk registers a lifecycle callback that
 * counts started activities in activityAount and passes each started activity to
 * Zsb.setCurrentActicity.
 */
package com.belvibex.runtimelibrary.util

import android.app.Activity
import android.app.Application
import android.os.Bundle
import androidx.multidex.MultiDex
import com.alibaba.android.arouter.launcher.ARouter
import com.belvibex.runtimelibrary.BaseApplication
import com.belvibex.runtimelibrary.Zsb
import com.belvibex.runtimelibrary.jiguang.JiguangManage
import com.liulishuo.filedownloader.FileDownloader
import com.prilanor.umeng.UmengClient
import com.scwang.smart.refresh.header.ClassicsHeader
import com.scwang.smart.refresh.footer.ClassicsFooter
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.tencent.smtt.sdk.QbSdk

/**
 * 初始化sdk
 */
object SDKUtils {

    /**
     * Started but not yet stopped activities: onActivityStarted adds one and onActivityStopped
     * subtracts one, so it is 0 once every started activity has stopped.
     */
    var activityAount = 0

    /**
     * initRefresh runs first, so the default refresh header and footer are in place before any
     * later setup. The lifecycle callback is registered last, so only activities started after
     * this call are counted.
     */
    fun initSdk() {

        initRefresh()
        MultiDex.install(BaseApplication.application)
        UmengClient.init(BaseApplication.application)
        // The !! throws NullPointerException if the application is still null, while the other
        // calls receive the nullable value as is.
        JiguangManage.initJiguan(BaseApplication.application!!)
        initLoginApplication()
        initQuestionApplication()
        initARouter()
        initTbs()
        initNeed()

        BaseApplication.application!!.registerActivityLifecycleCallbacks(activityLifecycleCallbacks)
    }

    fun initLoginApplication() {
        try {
            // The class is looked up by name, so this module compiles without the login library.
            // newInstance needs a public no-argument constructor, and getMethod finds only public
            // methods, so init must be public.
            val c = Class.forName("com.belvibex.userloginlibrary.LoginApplication")
            val o = c.newInstance()
            val method = c.getMethod("init")
            method.isAccessible = true
            method.invoke(o)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun initQuestionApplication() {
        try {
            // Any failure is caught and printed, including a missing class or an exception thrown
            // inside init, which reflection wraps in InvocationTargetException.
            val c = Class.forName("com.belvibex.questionlibrary.QuestionApplication")
            val o = c.newInstance()
            val method = c.getMethod("init")
            method.isAccessible = true
            method.invoke(o)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    //ARouter
    private fun initARouter() {
        // Logging and debug mode are turned on only when Zsb.isARouterDebug is set, and both are
        // called before init.
        if (Zsb.isARouterDebug) {
            ARouter.openLog()
            ARouter.openDebug()
        }
        ARouter.init(BaseApplication.application)
    }

    /**
     * 初始化其他
     */
    private fun initNeed() {
        // The cache helper and FileDownloader both receive the application object as their
        // context.
        ACacheUtils.init(BaseApplication.application)
        FileDownloader.setup(BaseApplication.application)
    }

    /**
     * These creators become global defaults, so they apply to each SmartRefreshLayout that does
     * not set its own header or footer.
     */
    private fun initRefresh() {
        //设置全局的Header构建器
        SmartRefreshLayout.setDefaultRefreshHeaderCreator { context, layout ->
            layout.setPrimaryColorsId(android.R.color.white, android.R.color.black)//全局设置主题颜色
            // The creator runs once per layout, so each layout gets its own header, with primary
            // colours white and black.
            ClassicsHeader(context)
        }
        //设置全局的Footer构建器
        SmartRefreshLayout.setDefaultRefreshFooterCreator { context, layout -> ClassicsFooter(context).setDrawableSize(20f) }
    }

    private fun initTbs() {
        try {
            // Lets the X5 core download over mobile data as well as WiFi. The null callback means
            // the result of initX5Environment is not reported here.
            QbSdk.setDownloadWithoutWifi(true)
            QbSdk.initX5Environment(Zsb.applicationContext, null)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


    private val activityLifecycleCallbacks = object : Application.ActivityLifecycleCallbacks {
        override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {

        }

        override fun onActivityStarted(activity: Activity) {
            // Logs only when the count is 0, for example on the first start after every activity
            // has stopped.
            if (activityAount == 0) {
                MyLog.Logd("ActivityLifecycleCallbacks MyUtils.userLogin();" +
                        "MyUtils.userLogin();" +
                        "MyUtils.userLogin();  " +
                        " activityAount is ${activityAount}")
            }

            // The current activity follows whichever activity started most recently; nothing in
            // this callback clears it on stop or destroy.
            Zsb.setCurrentActicity(activity)

            activityAount++
            MyLog.Logd("ActivityLifecycleCallbacks onActivityStarted activity name is ${activity.componentName}  " +
                    " activityAount is ${activityAount}")

        }

        override fun onActivityResumed(activity: Activity) {

        }

        override fun onActivityPaused(activity: Activity) {

        }

        override fun onActivityStopped(activity: Activity) {
            activityAount--
        }

        override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {

        }

        override fun onActivityDestroyed(activity: Activity) {
            // Destruction only logs; the count changes only on start and stop.
            MyLog.Logd("ActivityLifecycleCallbacks onActivityDestroyed activity name is ${activity.componentName}  " +
                    " activityAount is ${activityAount}")
        }
    }
}
