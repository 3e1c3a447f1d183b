/*
 * Runs bind as a BindWcApi request registered with addSubscribe, and unbind as a SettingSocketApi
 * call with success and failure callbacks; both kinds of failure go to renderUnBindWXFail.
 */
package com.jallalia.module.setting.presenter

import com.google.gson.JsonElement
import com.jallalia.lib.extend.subscribeRes
import com.jallalia.lib.framework.presenter.XPresenter
import com.jallalia.module.setting.http.BindWcApi
import com.jallalia.module.setting.http.SettingSocketApi

class BindWcPresenter : XPresenter<BindWcContract.View>(), BindWcContract.Presenter {

    override fun bindWX(code: String) {
        addSubscribe(subscribeRes(
                BindWcApi.instance.bindWX(code),
                { errCode, msg, _ -> view?.renderUnBindWXFail(errCode, msg) },
                { view?.renderBindWXSuss(it) }
        ))
    }

    override fun unBindWX() {
        // Unlike bindWX, this call is not passed to addSubscribe.
        SettingSocketApi.userCancelWC().setOnSuss { _: Any?, _: String -> view?.renderUnBindWXSuss() }.setOnFail { code: Int, msg: String, _: JsonElement? -> view?.renderUnBindWXFail(code, msg) }
    }
}
