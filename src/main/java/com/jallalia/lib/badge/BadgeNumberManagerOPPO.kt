package com.jallalia.lib.badge

import android.content.Context
import android.net.Uri
import android.os.Bundle

/**
 * The app icon's badge on OPPO launchers, through the launcher's badge provider.
 */
object BadgeNumberManagerOPPO {
    fun setBadgeNumber(context: Context, number: Int) {
        try {
            val extras = Bundle()
            extras.putInt("app_badge_count", number)
            context.contentResolver.call(Uri.parse("content://com.android.badge/badge"), "setAppBadgeCount", null, extras)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
