/*
 * Relays system phone-call state to PhoneCallStateListener objects. Each broadcast makes onReceive
 * register this instance's PhoneStateListener with TelephonyManager. The platform then calls
 * onCallStateChanged, which sends idle, ringing and off-hook to onIdle, onRing and onDialing on
 * every listener in the shared companion list. Listeners register and unregister through the
 * companion, so any receiver instance reaches them, and only listeners already added are called.
 */
package com.jallalia.rtc.feature.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.telephony.PhoneStateListener
import android.telephony.TelephonyManager
import com.tencent.mars.xlog.Mloger

/**
 * 监听系统电话状态，分为三个状态
 * 1. 响铃
 * 2. 接通
 * 3. 挂断
 */
class PhoneCallReceiver : BroadcastReceiver() {

    private var log: Boolean = false

    companion object {
        private const val TAG = "PhoneCallReceiver"
        /**
         * Shared by all receiver instances. Duplicates are kept, so a listener added twice is
         * called twice, and remove drops one entry matched by equals.
         */
        private val mStateListeners = mutableListOf<PhoneCallStateListener>()

        fun addStateListener(listener: PhoneCallStateListener) {
            mStateListeners.add(listener)
        }

        fun removeStateListener(listener: PhoneCallStateListener) {
            mStateListeners.remove(listener)
        }

    }

    private val listener: PhoneStateListener = object : PhoneStateListener() {
        override fun onCallStateChanged(state: Int, phoneNumber: String?) {
            super.onCallStateChanged(state, phoneNumber)
            when (state) {
                TelephonyManager.CALL_STATE_IDLE -> {
                    log("onCallStateChanged: 挂断")
                    mStateListeners.forEach { phoneCallStateListener ->
                        phoneCallStateListener.onIdle()
                    }
                }
                TelephonyManager.CALL_STATE_RINGING -> {
                    log("onCallStateChanged: 响铃")
                    mStateListeners.forEach { phoneCallStateListener ->
                        phoneCallStateListener.onRing()
                    }
                }
                // Off-hook means a call is active or being dialed, and listeners get it as
                // onDialing.
                TelephonyManager.CALL_STATE_OFFHOOK -> {
                    log("onCallStateChanged: 接听")
                    mStateListeners.forEach { phoneCallStateListener ->
                        phoneCallStateListener.onDialing()
                    }
                }
                else -> {
                    log("onCallStateChanged: NoThing")
                }
            }
        }
    }

    override fun onReceive(context: Context, intent: Intent) {
        log("onReceive: ===============================================")
        val telephonyManager =
            context.getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager
        // If the service is null or not a TelephonyManager, nothing is registered and no error is
        // raised.
        telephonyManager?.listen(listener, PhoneStateListener.LISTEN_CALL_STATE)
    }

    fun log(content: String) {
        Mloger.d("Rtc $TAG $content")
    }
}
