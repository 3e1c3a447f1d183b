package com.jallalia.module.setting.ui.pwd

import com.jallalia.lib.arouter.AroUtils
import com.jallalia.lib.framework.extend.mDelay

/**
 * Waits 200 ms before opening the login screen with status 7777.
 */
suspend fun pwdFreezeSuccessGoLogin() {
    mDelay(200)
    AroUtils.goLoginActivity(
        status = PwdActivity.FREEZE_ACCOUT_RELOGIN
    )
}
