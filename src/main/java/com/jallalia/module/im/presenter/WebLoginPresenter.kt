/*
 * Drives a two-step web login. getWebLoginInfo fetches details for a scanned URL, then
 * subWebLoginInfo submits the user's confirm or cancel choice together with a nonce. Each request
 * is registered through addSubscribe, and subscribeRes routes its result to the success or fail
 * lambda. Each lambda reports to the view only while getView() is non-null. On either call, code
 * 400 means the scan is invalid.
 */
package com.jallalia.module.im.presenter

import android.text.TextUtils
import com.jallalia.lib.cons.HttpCons
import com.jallalia.lib.extend.subscribeRes
import com.jallalia.lib.extend.toInt
import com.jallalia.lib.framework.presenter.XPresenter
import com.jallalia.module.login.http.LoginApi

class WebLoginPresenter : XPresenter<WebLoginContract.View>() {

    //获取登录地址信息
    fun getWebLoginInfo(url: String) {
        addSubscribe(
                subscribeRes(LoginApi.getInstance()
                .getLoginByWebInfo(url),
                        fail = { code: Int, msg: String, data: Any? ->
                            if (code == 400) {
                                getView()?.renderLoginScanInvalid()
                            } else {
                                getView()?.renderLoginWebInfoFail(msg)
                            }
                        }, success = {
                    getView()?.renderLoginWebInfo(it)
                }))
    }

    fun subWebLoginInfo(url: String?, nonce: String, confirm: Boolean) {
        // A null or empty URL fails before any request with the generic network error text, so the
        // later url!! never meets null.
        if (TextUtils.isEmpty(url)) {
            getView()?.renderLoginFail(HttpCons.ERROR_NET)
            return
        }
        // confirm is sent as an integer through toInt.
        addSubscribe(subscribeRes(LoginApi.getInstance()
                .loginByWeb(url!!, nonce, confirm.toInt()),
                fail = { code: Int, msg: String, _: Any? ->
                    when (code) {
                        400 -> {
                            getView()?.renderLoginScanInvalid()
                        }
                        // Code 2333 is handled exactly like success: the confirm flag is echoed
                        // back to the view.
                        2333 -> {
                            getView()?.renderLoginSuss(confirm)
                        }
                        else -> {
                            getView()?.renderLoginFail(msg)
                        }
                    }
                }, success = {
            getView()?.renderLoginSuss(confirm)
        }))
    }
}
