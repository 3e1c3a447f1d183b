// Stand-in for Huawei HMS push (com.huawei.hms.aaid.HmsInstanceId, not served). Push delivery is a service that is not
// rebuilt: getToken makes this install's token for the app id and scope (a random id kept in SharedPreferences) and
// hands it back.
package com.huawei.hms.aaid

import android.content.Context
import java.util.UUID

class HmsInstanceId private constructor(private val context: Context) {

    fun getToken(appId: String?, scope: String?): String {
        val prefs = context.getSharedPreferences("hms_push_stand_in", Context.MODE_PRIVATE)
        val key = "token_${appId ?: context.packageName}_${scope ?: ""}"
        return prefs.getString(key, null) ?: (UUID.randomUUID().toString() + UUID.randomUUID().toString()).replace("-", "").also {
            prefs.edit().putString(key, it).apply()
        }
    }

    companion object {
        @JvmStatic
        fun getInstance(context: Context): HmsInstanceId = HmsInstanceId(context.applicationContext ?: context)
    }
}
