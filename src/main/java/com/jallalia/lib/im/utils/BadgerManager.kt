package com.jallalia.lib.im.utils

import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.os.Build
import com.jallalia.lib.badge.BadgeNumberManager
import com.jallalia.lib.badge.BadgeNumberManagerXiaoMi
import com.jallalia.lib.im.dbsel.IMManagerExt
import com.jallalia.utlis.Utils

/**
 * The unread number on the launcher icon and on the chat notifications.
 */
object BadgerManager {

    /**
     * Counts the unread messages of all chats (customer service included), shows the number on
     * the launcher icon and returns it.
     */
    fun getUnReadNumber(): Int {
        val number = IMManagerExt.getInstance().messageManager.getAllUnReadNum() +
                IMManagerExt.getInstance().customerSevManager.getAllUnReadNum()
        setDesktopBadger(number)
        return number
    }

    /**
     * Shows number on the launcher icon the way the device's launcher expects (0 removes it).
     */
    fun setDesktopBadger(number: Int) {
        BadgeNumberManager.from(Utils.getContext()).setBadgeNumber(number)
    }

    /**
     * Launchers from Android 8 on badge the icon with the number of the notifications.
     */
    fun isAddNotificationBadger(): Boolean {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
    }

    /**
     * MIUI reads the icon number from the notification itself.
     */
    fun setXiaoMiBadger(notification: Notification, number: Int) {
        if (Build.MANUFACTURER.equals("xiaomi", ignoreCase = true)) {
            BadgeNumberManagerXiaoMi.setBadgeNumber(notification, number)
        }
    }

    /**
     * Removes all of the app's notifications.
     */
    fun clearNotificationAll() {
        val manager = Utils.getContext().getSystemService(Context.NOTIFICATION_SERVICE) as? NotificationManager
        manager?.cancelAll()
    }
}
