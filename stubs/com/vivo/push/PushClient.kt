// Stand-in for the vivo push SDK (com.vivo.push.PushClient, vendor AAR, not served). Push delivery is a service that is
// not rebuilt: once initialized, turning push on makes this install's registration id (a random id kept in
// SharedPreferences), reports state 0 to the listener and broadcasts the id to the app's OpenClientPushMessageReceiver.
package com.vivo.push

import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.Looper
import com.vivo.push.sdk.OpenClientPushMessageReceiver
import java.util.UUID

class PushClient private constructor(private val context: Context) {

    private var initialized = false

    val isSupport: Boolean
        get() = true

    val regId: String?
        get() = prefs().getString("reg_id", null)

    fun initialize() {
        initialized = true
    }

    fun turnOnPush(listener: IPushActionListener?) {
        val main = Handler(Looper.getMainLooper())
        if (!initialized) {
            main.post { listener?.onStateChanged(STATE_NOT_INITIALIZED) }
            return
        }
        val id = regId ?: UUID.randomUUID().toString().replace("-", "").also { prefs().edit().putString("reg_id", it).apply() }
        main.post {
            listener?.onStateChanged(0)
            context.sendBroadcast(
                Intent(OpenClientPushMessageReceiver.ACTION).setPackage(context.packageName)
                    .putExtra(OpenClientPushMessageReceiver.EXTRA_REG_ID, id)
            )
        }
    }

    private fun prefs() = context.getSharedPreferences("vivo_push_stand_in", Context.MODE_PRIVATE)

    companion object {
        private const val STATE_NOT_INITIALIZED = 101
        @Volatile
        private var instance: PushClient? = null

        @JvmStatic
        fun getInstance(context: Context): PushClient =
            instance ?: synchronized(this) {
                instance ?: PushClient(context.applicationContext ?: context).also { instance = it }
            }
    }
}
