/*
 * A logout callback that ignores the BeanBase it receives. It unregisters push, clears the local
 * login, opens the login screen, and then finishes every other activity.
 */
package com.jallalia.module.setting.ui.pwd

import android.app.Activity
import com.blankj.utilcode.util.ActivityUtils
import com.jallalia.lib.arouter.AroUtils
import com.jallalia.lib.bean.BeanBase
import com.jallalia.lib.push.PushApp
import com.jallalia.lib.utlis.UserInfoUtils

object PwdOnLogoutLambda : Function1<BeanBase, Unit> {
    override fun invoke(bean: BeanBase) {
        PushApp.instance.unregisterPush()
        UserInfoUtils.instance.outLogin()
        AroUtils.goLoginActivity()
        // The false argument tells ActivityUtils not to play a finish animation.
        ActivityUtils.finishOtherActivities(
            Class.forName("com.jallalia.module.login.ui.login.LoginActivity") as Class<out Activity>,
            false
        )
    }
}
