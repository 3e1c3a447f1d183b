// Stand-in for the OPPO push SDK (com.heytap.msp.push.HeytapPushManager, vendor AAR, not served). Push delivery is a
// service that is not rebuilt: after init, push counts as supported; register makes this install's register id (a
// random id kept in SharedPreferences per app key) and hands it back through the callback (on the main thread) and
// getRegisterID.
package com.heytap.msp.push

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.Log
import com.heytap.msp.push.callback.ICallBackResultService
import java.util.UUID

object HeytapPushManager {
    private const val PREFS = "heytap_push_stand_in"
    private var appContext: Context? = null
    private var debug = false

    @JvmStatic
    fun init(context: Context, debug: Boolean) {
        appContext = context.applicationContext ?: context
        this.debug = debug
    }

    @JvmStatic
    fun isSupportPush(context: Context): Boolean = appContext != null

    @JvmStatic
    fun register(context: Context, appKey: String, appSecret: String, callback: ICallBackResultService?) {
        val prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
        val key = "register_id_$appKey"
        val id = prefs.getString(key, null) ?: UUID.randomUUID().toString().replace("-", "").also {
            prefs.edit().putString(key, it).apply()
        }
        prefs.edit().putString("register_id", id).apply()
        if (debug) Log.d("HeytapPushManager", "register appKey=$appKey id=$id")
        Handler(Looper.getMainLooper()).post { callback?.onRegister(0, id, context.packageName, null) }
    }

    @JvmStatic
    fun getRegisterID(): String? =
        appContext?.getSharedPreferences(PREFS, Context.MODE_PRIVATE)?.getString("register_id", null)
}
