package com.jallalia.module.setting.utils.screenpwd

import android.app.Activity
import com.blankj.utilcode.util.Utils
import com.jallalia.lib.arouter.AroUtils
import com.jallalia.lib.utlis.LogUtil
import com.jallalia.utlis.TimeUtils

class ScreenPwdForegroundListener : Utils.OnAppStatusChangedListener {

    override fun onForeground(activity: Activity) {
        LogUtil.d("onBecameForeground")
        if (ScreenPwdUtils.needShowScreenPwdFirst()) {
            AroUtils.goScreenPwdActivity(
                type = 2,
                enableFingerprint = ScreenPwdUtils.isFingerprintEnable(),
                autoLogoutCount = ScreenPwdUtils.autoLogoutCount()
            )
        }
        ScreenPwdUtils.hasBackground = false
    }

    override fun onBackground(activity: Activity) {
        LogUtil.d("onBecameBackground")
        ScreenPwdUtils.enterBackgroundStartTime = TimeUtils.getServerMillis()
        ScreenPwdUtils.hasBackground = true
    }
}
