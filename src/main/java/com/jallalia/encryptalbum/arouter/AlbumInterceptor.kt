/*
 * Gates navigation to routes whose postcard extra is 2334 behind the album password screen. It
 * asks the server for album space and password state, stores them in AlbumUtils, EncryptAlbumUtils
 * and ScreenPwdUtils, then either opens the number-password route and interrupts or lets
 * navigation continue. If the request fails, the decision falls back to the locally stored
 * password flag. Each branch ends in exactly one onInterrupt or onContinue call.
 */
package com.jallalia.encryptalbum.arouter

import android.content.Context

import com.alibaba.android.arouter.facade.Postcard
import com.alibaba.android.arouter.facade.annotation.Interceptor
import com.alibaba.android.arouter.facade.callback.InterceptorCallback
import com.alibaba.android.arouter.facade.template.IInterceptor
import com.jallalia.encryptalbum.http.IMAlbumApi
import com.jallalia.encryptalbum.ui.pwd.AlbumPwdActivity
import com.jallalia.encryptalbum.utils.AlbumUtils
import com.jallalia.encryptalbum.utils.EncryptAlbumUtils
import com.jallalia.lib.arouter.AroUtils
import com.jallalia.lib.utlis.LogUtil
import com.jallalia.module.setting.utils.screenpwd.ScreenPwdUtils

@Interceptor(priority = 1, name = "相册拦截器")
class AlbumInterceptor : IInterceptor {
    lateinit var mContext: Context

    /**
     * The operation of this interceptor.
     *
     * @param postcard   meta
     * @param callback cb
     */
    override fun process(postcard: Postcard?, callback: InterceptorCallback?) {
        // A null postcard or any other extra skips the server call and continues at once.
        if (postcard?.extra == 2334) {
            IMAlbumApi.albumSpace().setOnSuss_2 { info, _ ->
                info?.info?.apply {
                    AlbumUtils.totalSpace = totalSpace
                    AlbumUtils.usedServerSpace = usedSpace
                }
                // A redirect is needed when a password exists or SMS verification is required; a
                // null info continues navigation.
                if (info?.info != null && (info.info.hasPwd() || info.info.shouldVerifySMSCode())) {
                    // These stored values are what checkLocalAlbumIsEnabled reads when a later
                    // request fails.
                    EncryptAlbumUtils.setPwdEnable(info.info.hasPwd())
                    EncryptAlbumUtils.setPwdTryCount(info.info.pwdMistakeCount)
                    ScreenPwdUtils.albumPwdState = info.info.status
                    AroUtils.get("/encrypt_album/number_pwd")
                        .withInt("extraType", AlbumPwdActivity.TYPE_PWD_ENTER)
                        .withInt("extraValue", info.info.status)
                        .withBoolean("extraData", true).greenChannel().navigation()
                    // The original route is dropped once the password screen has been opened.
                    callback?.onInterrupt(null)
                } else {
                    callback?.onContinue(postcard)
                }
            }.setOnFail_2 { _, _, _ -> checkLocalAlbumIsEnabled(postcard, callback) }
        } else {
            callback?.onContinue(postcard)
        }
    }

    private fun checkLocalAlbumIsEnabled(postcard: Postcard?, callback: InterceptorCallback?) {
        if (EncryptAlbumUtils.isAlbumPwdEnable()) {
            // Status 10 becomes 1 when a password is enabled and 0 otherwise; other states stay
            // unchanged.
            if (ScreenPwdUtils.albumPwdState == 10) {
                ScreenPwdUtils.albumPwdState = 1
            }
            AroUtils.get("/encrypt_album/number_pwd")
                .withInt("extraType", AlbumPwdActivity.TYPE_PWD_ENTER)
                .withBoolean("extraData", true).greenChannel().navigation()
            callback?.onInterrupt(null)
        } else {
            if (ScreenPwdUtils.albumPwdState == 10) {
                ScreenPwdUtils.albumPwdState = 0
            }
            callback?.onContinue(postcard)
        }
    }

    /**
     * A null context leaves the lateinit mContext unset, so reading it afterwards would throw.
     */
    override fun init(context: Context?) {
        LogUtil.e("相册拦截器")
        if (context != null) {
            mContext = context
        }
    }
}
