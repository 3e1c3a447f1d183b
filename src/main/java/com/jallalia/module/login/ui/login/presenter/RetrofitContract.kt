/*
 * Declares the callbacks a login screen implements to show check messages, failures with a type
 * and code, success, registration info, button enabling, and appeal, ban, unfreeze and verify
 * prompts.
 */
package com.jallalia.module.login.ui.login.presenter

import com.jallalia.lib.framework.presenter.view.BaseView
import com.jallalia.module.login.bean.BeanLogin
import com.jallalia.module.setting.bean.BeanAppeal

interface RetrofitContract {
    interface View : BaseView {
        fun rederLoginCheck(msg: String)
        fun renderLoginFail(type: Int, code: Int, msg: String)
        fun renderLoginSuss()
        fun renderRegisterInfo(phone: String? =null)
        fun renderBtnEnable()
        /**
         * From here down each callback has an empty default body, so an implementer overrides only
         * the ones its screen uses.
         */
        fun rendAppeal(userId: Long, data: BeanAppeal?) {}
        fun renderBanned(id: Long){}
        fun renderFirstLoginByWx(data: BeanLogin?, errMsg: String) {}
        fun renderUnfreeze(msg: String?, region: String, phone: String) {}
        fun renderLoginVerify(phone: String, region: String) {}
    }
}
