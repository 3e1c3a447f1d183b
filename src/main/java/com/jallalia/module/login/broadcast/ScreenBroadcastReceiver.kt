/*
 * Reacts to system screen broadcasts. On screen-off it sets ScreenPwdUtils.hasScreenOff to true,
 * but only while ScreenPwdUtils.isScreenPwdEnable() returns true. Screen-on, unlock and
 * close-system-dialogs intents are only logged, and a null intent or any other action is ignored.
 */
package com.jallalia.module.login.broadcast

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.util.Log

import com.jallalia.module.setting.utils.screenpwd.ScreenPwdUtils

class ScreenBroadcastReceiver : BroadcastReceiver() {

    companion object {
        const val TAG = "ScreenBroadcastReceiver"
    }

    override fun onReceive(context: Context?, intent: Intent?) {
        intent?.apply {
            when (action) {
                Intent.ACTION_SCREEN_OFF -> {
                    Log.d(TAG, "screen off")
                    // The flag is set here but never cleared in this receiver, so it stays true
                    // through later screen-on and unlock events.
                    if (ScreenPwdUtils.isScreenPwdEnable()) {
                        ScreenPwdUtils.hasScreenOff = true
                    }
                }
                Intent.ACTION_SCREEN_ON -> {
                    Log.d(TAG, "screen on")
                }

                Intent.ACTION_USER_PRESENT -> {
                    Log.d(TAG, "screen unlock")
                }

                Intent.ACTION_CLOSE_SYSTEM_DIALOGS -> {
                    Log.i(TAG, " receive Intent.ACTION_CLOSE_SYSTEM_DIALOGS")
                }
            }
        }
    }
}
