/*
 * Checks that PhoneCallReceiver forwards call states to listeners registered on its companion:
 * ringing to onRing, off-hook to onDialing and idle to onIdle. The receiver gets one broadcast.
 * After that, each state set on the shadow TelephonyManager reaches the listener until the
 * listener is removed.
 */
package com.jallalia.rtc.feature.receiver

import android.content.Context
import android.content.Intent
import android.telephony.TelephonyManager
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The phone-state receiver tells a running call when the phone rings, is answered and hangs up. */
@RunWith(RobolectricTestRunner::class)
class PhoneCallReceiverTest {

    @Test
    fun systemCallStatesReachCallListeners() {
        val seen = mutableListOf<String>()
        val listener = object : PhoneCallStateListener {
            // The off-hook state arrives through onDialing.
            override fun onDialing() { seen += "offhook" }
            override fun onIdle() { seen += "idle" }
            override fun onRing() { seen += "ring" }
        }
        PhoneCallReceiver.addStateListener(listener)
        val app = RuntimeEnvironment.getApplication()
        // The expected list starts with an idle that is reported before any call state is set.
        PhoneCallReceiver().onReceive(app, Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED))
        val phone = shadowOf(app.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager)
        phone.setCallState(TelephonyManager.CALL_STATE_RINGING, "123")
        phone.setCallState(TelephonyManager.CALL_STATE_OFFHOOK, "123")
        phone.setCallState(TelephonyManager.CALL_STATE_IDLE, "123")
        PhoneCallReceiver.removeStateListener(listener)
        // This ring comes after the removal and is not recorded, so the list stays at four
        // entries.
        phone.setCallState(TelephonyManager.CALL_STATE_RINGING, "456")
        assertEquals(listOf("idle", "ring", "offhook", "idle"), seen)
    }
}
