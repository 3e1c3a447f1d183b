/*
 * Sets the app icon badge on vivo launchers with a broadcast that carries the package, the launch
 * activity class and the count. Nothing is sent when the app has no launch activity, and
 * exceptions are printed and swallowed.
 */
package com.jallalia.lib.badge

import android.content.Context
import android.content.Intent

/**
 * The app icon's badge on vivo launchers, through the launcher's broadcast.
 */
object BadgeNumberManagerVIVO {
    fun setBadgeNumber(context: Context, number: Int) {
        try {
            val launcher = context.packageManager.getLaunchIntentForPackage(context.packageName)?.component ?: return
            val intent = Intent("launcher.action.CHANGE_APPLICATION_NOTIFICATION_NUM")
            intent.putExtra("packageName", context.packageName)
            intent.putExtra("className", launcher.className)
            intent.putExtra("notificationNum", number)
            // This flag lets receivers in background apps get the implicit broadcast.
            intent.addFlags(0x01000000) // FLAG_RECEIVER_INCLUDE_BACKGROUND
            context.sendBroadcast(intent)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
