/*
 * After mDelay(200), asks AppManager to finish other activities, keeping only the LoginActivity
 * class looked up by name.
 */
package com.jallalia.module.setting.ui.pwd

import com.jallalia.lib.app.AppManager
import com.jallalia.lib.framework.extend.mDelay

suspend fun pwdFreezeSuccessFinish() {
    mDelay(200)
    AppManager.instance.finishOthersActivitys(
        Class.forName("com.jallalia.module.login.ui.login.LoginActivity")
    )
}
