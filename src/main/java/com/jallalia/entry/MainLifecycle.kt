package com.jallalia.entry


import com.alibaba.android.arouter.facade.annotation.Route
import android.app.Application
import android.content.Context
import com.jallalia.lib.app.BaseApp
import com.jallalia.lib.arouter.provider.IAppLifecycle2
import com.jallalia.lib.scoket.SocketClient
import jx.AppInitManger

/**
 * 主模块生命周期管理
 *
 */
@Route(path = "/i_app/app")
class MainLifecycle : IAppLifecycle2 {
    override fun onCreate(app: Application) {
        // Only onCreate does any work here. It constructs AppInitManger with the application.
        AppInitManger(app)
    }

    /**
     * The remaining lifecycle callbacks are no-ops in this module.
     */
    override fun init(context: Context) {
    }

    override fun onAccountLogin(userId: Long) {

    }

    override fun onAccountOutLogin() {
        // the long-service socket (LS) keeps the user it signed in with: it closes, and the next sign-in opens it anew
        SocketClient.outLogin(BaseApp.instance())
    }

    override fun onScreenPwdChange(isLock: Boolean) {
    }

    override fun onAgreePolicy(app: Application) {

    }

    override fun attachBaseContext(base: Context?) {
    }

    override fun onIMSocketConnectSuss() {
    }
}
