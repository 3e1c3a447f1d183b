/*
 * Lets feature modules hook app start-up, base-context attach, and account login and logout
 * through ARouter providers.
 */
package com.jallalia.lib.arouter.provider

import android.app.Application
import android.content.Context

import com.alibaba.android.arouter.facade.template.IProvider

interface IAppLifecycle : IProvider {

    fun onCreate(app: Application)

    fun attachBaseContext(base: Context?)

    fun onAccountLogin(userId:Long)

    fun onAccountOutLogin()
}
