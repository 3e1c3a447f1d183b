/*
 * Declares the results a view receives for password, freeze, unfreeze, kouling, cancel and appeal
 * requests. Only the first four methods must be implemented; the rest are no-ops by default.
 */
package com.jallalia.module.setting.presenter

import com.jallalia.lib.framework.presenter.view.BaseView
import com.jallalia.module.setting.bean.BeanAppeal

interface PwdContract {
    interface View : BaseView {
        fun renderBanned(id: Long)
        fun renderPwdSuss()
        fun renderPwdFail(msg: String)
        fun renderPwdCheck(msg: String)
        fun renderPwdCheckSuss() {}
        fun freezeSuccess(phone: String) {}
        fun unfreezeSuccess(phone: String) {}
        fun renderKoulingFail(str: String) {}
        fun renderKoulingSuccess() {}
        fun renderCancelSuccess() {}
        fun rendAppeal(userId: Long, data: BeanAppeal?) {}
    }
}
