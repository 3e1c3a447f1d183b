/*
 * Ties app foreground and background changes to the screen-lock state in ScreenPwdUtils. Going to
 * the background records the server time and sets hasBackground. Coming back checks whether the
 * lock page is due, and opens it if so.
 */
package com.jallalia.module.setting.utils.screenpwd

import android.app.Activity
import com.blankj.utilcode.util.Utils
import com.jallalia.lib.arouter.AroUtils
import com.jallalia.lib.utlis.LogUtil
import com.jallalia.module.setting.ui.safe.screenpwd.ScreenPwdActivity
import com.jallalia.utlis.TimeUtils

class ScreenPwdForegroundListener : Utils.OnAppStatusChangedListener {

    override fun onForeground(activity: Activity) {
        LogUtil.d("onBecameForeground")
        // The default consume=true clears both pending flags during this check. A lock that is
        // currently disabled returns early without clearing them.
        if (ScreenPwdUtils.needShowScreenPwdFirst()) {
            AroUtils.goScreenPwdActivity(
                type = ScreenPwdActivity.TYPE_SCREEN_PWD_ENTER,
                enableFingerprint = ScreenPwdUtils.isFingerprintEnable(),
                autoLogoutCount = ScreenPwdUtils.autoLogoutCount()
            )
        }
        // This also resets the flag when the lock is disabled, since needShowScreenPwdFirst
        // returns early in that case.
        ScreenPwdUtils.hasBackground = false
    }

    override fun onBackground(activity: Activity) {
        LogUtil.d("onBecameBackground")
        // Server time is used so this start time matches the clock used for the elapsed-time
        // comparison in needShowScreenPwdFirst.
        ScreenPwdUtils.enterBackgroundStartTime = TimeUtils.getServerMillis()
        ScreenPwdUtils.hasBackground = true
    }
}
