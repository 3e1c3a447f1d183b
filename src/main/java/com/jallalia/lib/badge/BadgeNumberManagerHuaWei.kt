/*
 * Sets the app icon badge on Huawei launchers by calling the launcher's badge provider with the
 * package, the launch activity class and the count. It returns early when the app has no launch
 * activity. Any exception from the call is printed and swallowed, so callers learn nothing of a
 * failure.
 */
package com.jallalia.lib.badge

import android.content.Context
import android.net.Uri
import android.os.Bundle

/**
 * The app icon's badge on Huawei / Honor launchers, through the launcher's badge provider.
 */
object BadgeNumberManagerHuaWei {
    fun setBadgeNumber(context: Context, number: Int) {
        try {
            val launcher = context.packageManager.getLaunchIntentForPackage(context.packageName)?.component ?: return
            val extra = Bundle()
            extra.putString("package", context.packageName)
            extra.putString("class", launcher.className)
            extra.putInt("badgenumber", number)
            context.contentResolver.call(
                Uri.parse("content://com.huawei.android.launcher.settings/badge/"),
                "change_badge", null, extra
            )
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
