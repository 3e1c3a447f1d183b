/*
 * Application base that wires up localization, routing, module lifecycle hooks and shared
 * utilities at startup. It forwards the attach and create phases to AppLifeCycleManager and
 * registers a foreground listener. It then moves policy callbacks, crash handling and debug
 * tooling onto a background coroutine.
 */
package com.jallalia.lib.app

import android.app.Application
import android.content.Context
import android.content.ServiceConnection
import androidx.multidex.MultiDex
import com.alibaba.android.arouter.launcher.ARouter
import com.hjq.language.MultiLanguages
import com.jallalia.lib.framework.extend.mDefault
import com.jallalia.lib.framework.extend.mLaunchJob
import com.jallalia.lib.utlis.Foreground
import com.jallalia.lib.utlis.IntlUtils
import com.jallalia.lib.utlis.cache.SDCacheHelper
import com.jallalia.utlis.SPUtils
import com.jallalia.utlis.ToastUtil
import com.jallalia.utlis.Utils
import cons.DoKitManager
import cons.LeakCanaryManager

open class BaseApp : Application() {

    override fun attachBaseContext(base: Context) {
        // The context is wrapped for language selection before it reaches super, and the static
        // instance is set here so it is readable before onCreate.
        super.attachBaseContext(MultiLanguages.attach(base))
        instance = this
        MultiDex.install(base)
        // Route tables and ARouter are set up before AppLifeCycleManager is first touched, because
        // its init block resolves module hooks by route.
        RouteTables.register(this)
        ARouter.init(this)
        AppLifeCycleManager.attachBaseContext(this)
    }

    override fun onCreate() {
        super.onCreate()
        ToastUtil.setContext(this)
        Utils.init(this)
        SPUtils.init(this)
        SDCacheHelper.getInstance().init()
        AppLifeCycleManager.onCreate(this)
        Foreground.init(this).addListener(AppForeground())
        //初始化语言环境

        IntlUtils.init(this)
        // Runs on the mDefault dispatcher, so the uncaught-exception handler is installed only
        // after this coroutine reaches it.
        mLaunchJob(mDefault) {
            AppLifeCycleManager.onAgreePolicy(this@BaseApp)
            UniException.init(this@BaseApp)
            //内存泄露监测
            LeakCanaryManager.getInstance().install(this@BaseApp)
            DoKitManager.getInstance().install(this@BaseApp)

        }
    }


    override fun unbindService(conn: ServiceConnection) {
        try {
            // An IllegalArgumentException from unbinding is swallowed, so the call returns quietly
            // when it is thrown.
            super.unbindService(conn)
        } catch (e: IllegalArgumentException) {
        }
    }

    companion object {
        private lateinit var instance : Application
        @JvmStatic
        fun instance() : Application{
            return instance
        }
    }
    var debugListener: IDebugListener? = null

}
