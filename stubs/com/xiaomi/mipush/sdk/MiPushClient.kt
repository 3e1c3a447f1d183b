// Stand-in for the Xiaomi push SDK (com.xiaomi.mipush.sdk.MiPushClient, vendor AAR, not served). Push delivery is a
// service that is not rebuilt: registering makes this install's registration id (a random id kept in
// SharedPreferences per app id, so it stays the same until the app data is cleared) and hands it back through
// getRegId; the user accounts set on it are kept beside it.
package com.xiaomi.mipush.sdk

import android.content.Context
import java.util.UUID

object MiPushClient {
    private const val PREFS = "mipush_stand_in"

    @JvmStatic
    fun registerPush(context: Context, appId: String, appKey: String) {
        val prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
        val key = "reg_id_$appId"
        val regId = prefs.getString(key, null) ?: UUID.randomUUID().toString().replace("-", "").also {
            prefs.edit().putString(key, it).apply()
        }
        prefs.edit().putString("reg_id", regId).apply()
        Logger.log("registerPush appId=$appId regId=$regId")
    }

    @JvmStatic
    fun getRegId(context: Context): String? =
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString("reg_id", null)

    @JvmStatic
    fun setUserAccount(context: Context, userAccount: String, category: String?) {
        val prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
        val accounts = prefs.getStringSet("accounts", emptySet())!!.toMutableSet()
        accounts.add(userAccount)
        prefs.edit().putStringSet("accounts", accounts).apply()
        Logger.log("setUserAccount $userAccount")
    }

    @JvmStatic
    fun unsetUserAccount(context: Context, userAccount: String, category: String?) {
        val prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
        val accounts = prefs.getStringSet("accounts", emptySet())!!.toMutableSet()
        accounts.remove(userAccount)
        prefs.edit().putStringSet("accounts", accounts).apply()
        Logger.log("unsetUserAccount $userAccount")
    }
}
