/*
 * Routed provider that relays system-notification messages through SystemNotificationAccount:
 * transfer messages, version updates and the official icon. init and both welcome methods have
 * empty bodies, so calling them does nothing.
 */
package com.jallalia.module.im.provider

import com.alibaba.android.arouter.facade.annotation.Route
import android.content.Context
import com.jallalia.lib.arouter.provider.IIMMinAide
import com.jallalia.lib.im.utils.offical.SystemNotificationAccount
import com.jallalia.lib.utlis.UserInfoUtils

@Route(path = "/i_im/minaide")
class IMMinAide : IIMMinAide {

    override fun init(context: Context) {}

    override fun sendTransMsg(
        id: Int,
        time: Long
    ) {
        // Transfer messages are sent only while a user is logged in. Otherwise the call is dropped
        // silently.
        if (UserInfoUtils.getInstance()
                .isLogin()
        ) {
            SystemNotificationAccount.sendTransMsg(
                id,
                time
            )
        }
    }

    override fun sendLoginWelcome() {}

    override fun sendVersion(
        code: Int,
        name: String,
        content: String
    ) {
        // Unlike sendTransMsg, version messages are sent without any login check.
        SystemNotificationAccount.sendVersionUpdateMsg(
            code,
            name,
            content
        )
    }

    override fun getMinAideIcon(): String = SystemNotificationAccount.getOfficalIcon()

    override fun sendFirstLoginWelcome() {}
}
