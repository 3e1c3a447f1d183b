/*
 * Keeps a fixed set of module lifecycle hooks, found by routing, and fans each application event
 * out to them in route order. Basic events go to every hook, while screen-password, IM-connect and
 * policy-agreement events reach only hooks that also implement IAppLifecycle2. Account login is
 * guarded by a flag so modules hear it once per session, and logout clears that flag.
 */
package com.jallalia.lib.app

import android.app.Application
import android.content.Context
import com.jallalia.lib.arouter.AroUtils
import com.jallalia.lib.arouter.provider.IAppLifecycle
import com.jallalia.lib.arouter.provider.IAppLifecycle2
import com.jallalia.lib.framework.extend.mLaunchJob
import kotlinx.coroutines.delay

object AppLifeCycleManager {

    private val list: ArrayList<IAppLifecycle> = ArrayList()

    /**
     * Runs on first access to the object, so routing must already be set up by then. Routes whose
     * navigation result is null or not an IAppLifecycle are skipped.
     */
    init {
        val routes = arrayOf(
            "/i_base/app", "/i_app/app", "/i_login/app",
            "/i_im/app", "/i_album/app", "/i_user/app", "/i_set/app", "/i_gs/app"
        )
        for (route in routes) {
            (AroUtils.get(route).navigation() as? IAppLifecycle)?.let { list.add(it) }
        }
    }

    fun attachBaseContext(base: Context) {
        list.forEach { it.attachBaseContext(base) }
    }

    fun onCreate(app: Application) {
        list.forEach { it.onCreate(app) }
    }

    /**
     * 屏幕密码状态变化
     */
    fun onScreenPwdChange(isLock: Boolean) {
        list.forEach { if (it is IAppLifecycle2) it.onScreenPwdChange(isLock) }
    }

    /**
     * IM成功
     */
    fun onIMSocketConnectSuss() {
        list.forEach { if (it is IAppLifecycle2) it.onIMSocketConnectSuss() }
    }

    /**
     * 同意协议之后执行
     */
    fun onAgreePolicy(app: Application) {
        mLaunchJob {
            // Dispatch happens inside a launched coroutine after a 500 ms wait, so onAgreePolicy
            // returns before any module is notified.
            delay(500)
            list.forEach { if (it is IAppLifecycle2) it.onAgreePolicy(app) }
        }
    }

    /**
     * 账号登录之后执行
     */
    @Synchronized
    fun onAccountLogin(userId: Long) {
        synchronized(isInitAccount) {
            // Logging in twice without a logout notifies modules only the first time;
            // onAccountOutLogin resets the flag so the next login is dispatched again.
            if (!isInitAccount) {
                isInitAccount = true
                list.forEach { it.onAccountLogin(userId) }
            }
        }
    }

    private var isInitAccount = false

    /**
     * 账号退出后执行
     */
    fun onAccountOutLogin() {
        isInitAccount = false
        list.forEach { it.onAccountOutLogin() }
    }
}
