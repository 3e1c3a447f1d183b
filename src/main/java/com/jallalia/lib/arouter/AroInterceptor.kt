/*
 * Gates navigation on login. If a postcard's extra equals AroConstants.ICR_LOGIN and no user is
 * signed in, the interceptor opens the login screen and stops the route; every other navigation is
 * passed on.
 */
package com.jallalia.lib.arouter

import android.content.Context
import com.alibaba.android.arouter.facade.Postcard
import com.alibaba.android.arouter.facade.annotation.Interceptor
import com.alibaba.android.arouter.facade.callback.InterceptorCallback
import com.alibaba.android.arouter.facade.template.IInterceptor
import com.jallalia.lib.utlis.LogUtil
import com.jallalia.lib.utlis.UserInfoUtils

/**
 * 登录 拦截器
 */
@Interceptor(priority = 2, name = "login")
class AroInterceptor : IInterceptor {
    override fun init(context: Context) {
        LogUtil.e("登录拦截器")
    }


    override fun process(postcard: Postcard?, callback: InterceptorCallback?) {
        if (postcard != null) {
            when (postcard.extra) {
                AroConstants.ICR_LOGIN -> {
                    // After the interrupt the original route is not resumed here, so the caller
                    // must navigate again once the user is signed in.
                    if (!UserInfoUtils.getInstance().isLogin) {
                        AroUtils.goLoginActivity()
                        callback?.onInterrupt(null)
                        return
                    }
                }
            }
        }
        // Reached for a null postcard, for any other extra, or for a signed-in user.
        callback?.onContinue(postcard)
    }
}
