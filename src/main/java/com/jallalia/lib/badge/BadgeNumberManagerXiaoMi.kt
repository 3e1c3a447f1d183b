/*
 * Sets a badge count on one notification by reading its extraNotification field through reflection
 * and calling setMessageCount on it; any reflection failure is printed and otherwise ignored.
 */
package com.jallalia.lib.badge

import android.app.Notification

object BadgeNumberManagerXiaoMi {

    fun setBadgeNumber(notification: Notification, number: Int) {
        try {
            val miuiNotification = notification.javaClass.getDeclaredField("extraNotification").get(notification)
            val method = miuiNotification.javaClass.getDeclaredMethod("setMessageCount", Int::class.java)
            method.invoke(miuiNotification, number)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
