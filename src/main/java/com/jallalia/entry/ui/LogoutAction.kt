/*
 * Logs the user out in a fixed order: it unregisters push, then calls UserInfoUtils.outLogin, then
 * opens the login screen.
 */
package com.jallalia.entry.ui

import com.jallalia.lib.arouter.AroUtils
import com.jallalia.lib.push.PushApp
import com.jallalia.lib.utlis.UserInfoUtils

object LogoutAction : () -> Unit {
    override fun invoke() {
        PushApp.getInstance().unregisterPush()
        UserInfoUtils.getInstance().outLogin()
        AroUtils.goLoginActivity()
    }

}
