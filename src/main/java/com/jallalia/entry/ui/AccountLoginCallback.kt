/*
 * Reports an account login to AppLifeCycleManager with the stored user id, ignoring the force
 * flag; the non-null assertion throws a NullPointerException if no user id is set.
 */
package com.jallalia.entry.ui

import com.jallalia.lib.app.AppLifeCycleManager
import com.jallalia.lib.utlis.UserInfoUtils

object AccountLoginCallback:  (Boolean) -> Unit {
    override fun invoke(force: Boolean) {
        AppLifeCycleManager.onAccountLogin(UserInfoUtils.getInstance().userId!!)
    }
}
