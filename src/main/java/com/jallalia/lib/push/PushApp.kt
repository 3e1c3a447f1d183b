/*
 * Registers the app with exactly one vendor push SDK at startup and reports the device's push id.
 * init must run first because it sets mContext, which the id, Huawei and Xiaomi account methods
 * use. The branch order is Google channel, Huawei, Xiaomi (main process only), OPPO, then vivo.
 * The Huawei token is fetched on a background thread and saved in SPUtils under
 * "push"/"huawei_token", where getPushId reads it back. getPushId tests Huawei, Xiaomi and vivo
 * with RomUtils while init uses MOSystemUtils, so the two can pick different branches on one
 * device.
 */
package com.jallalia.lib.push

import android.app.ActivityManager
import android.app.Application
import android.content.Context
import android.os.AsyncTask
import android.os.Build
import android.os.Process
import android.text.TextUtils
import com.blankj.utilcode.util.RomUtils
import com.blankj.utilcode.util.Utils
import com.heytap.msp.push.HeytapPushManager
import com.huawei.agconnect.config.AGConnectServicesConfig
import com.huawei.hms.aaid.HmsInstanceId
import com.jallalia.lib.push.oppo.CusPushCallBack
import com.jallalia.utlis.AppUtils
import com.jallalia.utlis.SPUtils
import com.tencent.mars.xlog.Mloger
import com.vivo.push.PushClient
import com.xiaomi.channel.commonutils.logger.LoggerInterface
import com.xiaomi.mipush.sdk.Logger
import com.xiaomi.mipush.sdk.MiPushClient

class PushApp {
    /**
     * Set only on the Google channel when reflective loading succeeds; otherwise null, which
     * getPushIdAsync checks.
     */
    private var googlePushProvider: PushProvider? = null
    /**
     * Reading this before init throws UninitializedPropertyAccessException.
     */
    private lateinit var mContext: Application

    // True only when running in the app's main process
    private fun shouldInit(): Boolean {
        val am = mContext.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        // A null process list is treated as empty, so the method returns false.
        val processInfos = am.runningAppProcesses ?: ArrayList()
        val mainProcessName: String = mContext.getPackageName()
        val myPid = Process.myPid()
        for (info in processInfos) {
            // Both pid and name must match, so a secondary process such as "package:remote"
            // returns false.
            if (info.pid == myPid && mainProcessName == info.processName) {
                return true
            }
        }
        return false
    }

    /**
     * Only the first matching branch runs; the Xiaomi branch alone also requires the main process.
     */
    fun init(context: Application) {
        mContext = context
        log("开始准备初始化")

        if (AppUtils.isGoogleChannel()) {
            // The Google provider is loaded by reflection so that other channels do not depend on it
            try {
                val googleProviderClass = Class.forName("com.jallalia.entry.google.GooglePushProvider")
                // Needs a public no-argument constructor; if construction or the cast fails, the
                // provider stays null and the init call below is skipped by the safe call.
                googlePushProvider = googleProviderClass.newInstance() as PushProvider
                log("加载谷歌推送提供者成功")
            } catch (e: Exception) {
                log("加载谷歌推送提供者失败: ${e.message}")
            }

            log("开始初始化谷歌推送")
            googlePushProvider?.init(context)
        } else if (MOSystemUtils.isHuawei) {
            log("开始初始化华为")
            initHuaWei(mContext)
        } else if (shouldInit() && MOSystemUtils.isXiaomi) {
            log("开始初始化小米")

            MiPushClient.registerPush(mContext, APP_ID_MI, APP_KEY_MI)

            Logger.setLogger(context, object : LoggerInterface {
                override fun setTag(tag: String) {
                }

                override fun log(content: String, t: Throwable) {
                    // This resolves to the anonymous object's own single-argument log, so the
                    // message gets the same prefix; the throwable is appended through its string
                    // form.
                    log(content + t)
                }

                override fun log(content: String) {
                    // The qualifier reaches the outer log; an unqualified call here would recurse
                    // into this method.
                    this@PushApp.log("[Mi Log] $content")
                }
            })
        } else if (MOSystemUtils.isOppo)
        {
            // The SDK is initialised before the support check, and registration only happens on
            // supported devices, with results delivered to CusPushCallBack.
            HeytapPushManager.init(context, AppUtils.isAppDebug())
            if (HeytapPushManager.isSupportPush(Utils.getApp())) {
                log("开始初始化oppo")
                HeytapPushManager.register(
                    mContext,
                    "YOUR_OPPO_APP_KEY",
                    "YOUR_OPPO_APP_SECRET", CusPushCallBack()
                )
            }
        }else if (MOSystemUtils.isVivo)
        {
            if (PushClient.getInstance(context).isSupport) {
                log("开始初始化vivo")
                PushClient.getInstance(context).initialize()
                // The callback receives the SDK status code and logs the registration id read at
                // that moment.
                PushClient.getInstance(context).turnOnPush { code: Int ->
                    log("推送vivo----isSupport-----$code")
                    log(
                        "推送vivo----isSupport-----$" + PushClient.getInstance(context).regId
                    )
                }
            }
        }
    }

    /**
     * Google and Huawei read tokens cached in SPUtils, giving "" when nothing is stored; the other
     * vendors query their SDK. An unmatched vendor or any Throwable yields null.
     */
    fun getPushId(): String? {
        log("拉取设备id--")
        var pushid: String? = ""
        try {
            if (AppUtils.isGoogleChannel()) {
                log("--------isGoogleChannel")
                // A stored value that is not a String also yields "".
                pushid = SPUtils.get("push", "google_token", "") as? String? ?: ""
            } else if (RomUtils.isHuawei()) {
                log("--------isHuaWei")
                pushid = SPUtils.get("push", "huawei_token", "") as? String? ?: ""
            } else if (RomUtils.isXiaomi()) {
                log("--------isXiaoMi")
                pushid = MiPushClient.getRegId(mContext)
            } else if (MOSystemUtils.isOppo && HeytapPushManager.isSupportPush(Utils.getApp())) {
                log("--------isOppo")
                pushid = HeytapPushManager.getRegisterID()
            } else if (RomUtils.isVivo()) {
                if (PushClient.getInstance(mContext).isSupport) {
                    log("--------isVivo")
                    pushid = PushClient.getInstance(mContext).regId
                } else {
                    pushid = null
                }
            } else {
                pushid = null
            }
        } catch (e: Throwable) {
            Mloger.e("获取设备id $e")
            pushid = null
        }
        log("设备id为:($pushid)")
        return pushid
    }

    /**
     * A non-empty id is returned at once; on the Google channel with a loaded provider the token
     * is fetched asynchronously; otherwise a null or empty id becomes "", e.g. a vivo device
     * without push support gets "".
     */
    fun getPushIdAsync(callback: (String?) -> Unit) {
        val pushid = getPushId()
        if (!pushid.isNullOrEmpty()) {
            callback(pushid)
            return
        }

        // Only the Google channel can still fetch a token asynchronously
        if (AppUtils.isGoogleChannel() && googlePushProvider != null) {
            log("谷歌推送token为空，尝试异步获取")
            googlePushProvider?.getPushTokenAsync { token ->
                log("谷歌推送异步获取token结果: $token")
                callback(token)
            }
        } else {
            callback("")
        }
    }


    fun unregisterPush() {}

    /**
     * Checks RomUtils again and runs the config read and token request on AsyncTask's executor,
     * off the calling thread.
     */
    fun initHuaWei(activity: Context) {
        if (RomUtils.isHuawei()) {
            AsyncTask.execute {
                try {
                    val appId = AGConnectServicesConfig.fromContext(activity)
                        .getString("client/app_id")
                    log("initHuaWei 华为token $appId")
                    val token = HmsInstanceId.getInstance(activity)
                        .getToken(appId, "HCM")
                    // Only a non-empty token is saved, so an earlier stored token survives an
                    // empty result.
                    if (!TextUtils.isEmpty(token)) {
                        SPUtils.put("push", "huawei_token", token)
                        log("initHuaWei 华为token-----$token")
                    }
                } catch (e: Exception) {
                    // Failure is only logged; getPushId then returns any earlier stored token or
                    // "".
                    e.printStackTrace()
                    log("华为 initHuaWei fail")
                }
            }
        }
    }

    /**
     * Returns the same raw value that MOSystemUtils.nowBrand caches.
     */
    fun getBrand(): String = Build.BRAND


    /**
     * Always calls the Xiaomi SDK whatever vendor was detected, and needs init to have set
     * mContext.
     */
    fun setUserAccount(token: String) {
        MiPushClient.setUserAccount(mContext, token, null)
    }

    fun unsetUserAccount(token: String) {
        MiPushClient.unsetUserAccount(mContext, token, null)
    }

    fun log(e: String) = Mloger.d("【PushApp 第三方推送日志】$e")

    companion object {
        // Renaming the getter keeps its JVM name off getInstance, which the explicit function
        // below uses for Java callers.
        @get:JvmName("instance")
        val instance: PushApp by lazy { PushApp() }
        @JvmStatic
        fun getInstance(): PushApp = instance
        const val TAG = "com.xiaomi.mipushdemo"
        const val APP_ID_MI = "YOUR_MI_APP_ID"
        const val APP_KEY_MI = "YOUR_MI_APP_KEY"
        const val APP_ID_MZ = "YOUR_MZ_APP_ID"
        const val APP_KEY_MZ = "YOUR_MZ_APP_KEY"
        const val APP_ID_HW = "YOUR_HW_APP_ID"
    }
}
