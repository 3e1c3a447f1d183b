/*
 * Registers the settings module with ARouter as an IAppLifecycle provider whose startup,
 * base-context, login and logout callbacks all do nothing.
 */
package com.jallalia.module.setting


import com.alibaba.android.arouter.facade.annotation.Route
import android.app.Application
import android.content.Context
import com.jallalia.lib.arouter.provider.IAppLifecycle

/**
 * ARouter finds and creates this provider by this path string.
 */
@Route(path = "/i_set/app")
class SetLifecycle : IAppLifecycle {

    override fun init(context: Context?) {
    }

    override fun onCreate(app: Application) {
    }

    override fun onAccountLogin(userId: Long) {
    }

    override fun onAccountOutLogin() {
    }

    override fun attachBaseContext(base: Context?) {

    }
}
