package com.jallalia.module.login


import com.alibaba.android.arouter.facade.annotation.Route
import android.app.Application
import android.content.Context
import com.jallalia.lib.arouter.provider.IAppLifecycle2
import com.jallalia.lib.push.PushApp
import com.jallalia.module.login.utils.PushUtils
import com.jallalia.module.open.utils.MUnionUtil
import com.tencent.mars.xlog.Mloger

@Route(path = "/i_login/app")
class LoginAppLifecycle : IAppLifecycle2 {
    override fun init(context: Context) {

    }

    /**
     * Signed in on the sockets: the push id goes to the server if it changed (over the long-service
     * socket, which sends it once signed in).
     */
    override fun onIMSocketConnectSuss() {
        PushUtils().checkPushIdChange()
    }

    override fun onAccountOutLogin() {

    }

    /**
     * Push starts only after the user agrees to the policy, not in init or onCreate. Setup that
     * must wait for consent belongs here.
     */
    override fun onAgreePolicy(app: Application) {
        PushApp.getInstance().init(app)

    }

    override fun onScreenPwdChange(isLock: Boolean) {

    }

    override fun attachBaseContext(base: Context?) {
        Mloger.e("Login attachBaseContext" + base?.applicationInfo)

    }

    override fun onCreate(app: Application) {
        Mloger.e("Login onCreate" + app.applicationInfo)
    }

    /**
     * Runs on every login, so initGames is called again after each account switch.
     */
    override fun onAccountLogin(userId: Long) {
        MUnionUtil.getInstance().initGames();
    }
}
