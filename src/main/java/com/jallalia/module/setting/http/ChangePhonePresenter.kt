/*
 * Runs the two-step phone change: verifyOldPhone checks a code through VerifyCodeApi, and
 * changeNewPhone submits the new number over SettingSocketApi. Both report only through the view
 * callbacks and pass an empty message on success. The view is null-checked, so a detached screen
 * drops the result.
 */
package com.jallalia.module.setting.http

import com.jallalia.lib.extend.subscribeBase
import com.jallalia.lib.framework.presenter.XPresenter
import com.jallalia.lib.utlis.UserInfoUtils
import com.jallalia.module.setting.R
import com.jallalia.utlis.SPUtils
import com.jallalia.utlis.Utils

class ChangePhonePresenter : XPresenter<ChangePhoneContract.View>() {

    fun verifyOldPhone(code: String, regionId: String ) {
        addSubscribe(
            subscribeBase(VerifyCodeApi.instance.verifyOldPhone(code, regionId),
                fail = { _, msg, _ ->
                    view?.renderPhoneError(msg)
                },
                success = {
                    view?.renderPhoneSuss("")
                }))
    }

    fun changeNewPhone(phone: String, code: String, regionId: String, limit: Int) {
        // Only a minimum length is checked. With limit 11, a 10-digit number is rejected locally
        // with the formatted message, and no request is sent.
        if (phone.length < limit) {
            view?.renderPhoneError(
                Utils.getContext().resources.getString(R.string.setting_input_phone_with, limit)
            )
            return
        }

        SettingSocketApi.userCpn(phone, code, regionId)
            .setOnSuss { _, _ ->
                //提示修改成功
                UserInfoUtils.instance.updatePhone(phone, regionId)
                // Local state changes only after the server accepts: first the in-memory user
                // info, then the "phone" entry stored under "login".
                SPUtils.put("login", "phone", phone)
                view?.renderPhoneSuss("")
            }.setOnFail { _, msg, _ ->
                view?.renderPhoneError(msg)
            }

    }
}
