/*
 * Extends IAppLifecycle with policy-agreement, IM socket connection and screen-lock change hooks.
 */
package com.jallalia.lib.arouter.provider

import android.app.Application

interface IAppLifecycle2 : IAppLifecycle {

    ///隐私协议初始化
    fun onAgreePolicy(app:Application)

    fun onIMSocketConnectSuss()

    fun onScreenPwdChange(isLock: Boolean)
}
