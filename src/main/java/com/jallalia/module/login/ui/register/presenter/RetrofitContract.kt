/*
 * Pairs the register screen's check, failure and success callbacks with the presenter call that
 * submits a phone number and code.
 */
package com.jallalia.module.login.ui.register.presenter

import com.jallalia.lib.framework.presenter.view.BaseView

interface RetrofitContract {
    interface View : BaseView {
        fun renderRegisterCheck(msg: String)
        fun renderRegisterFail(msg: String)
        fun renderRegisterSuss()
    }

    interface Presenter {
        fun subRegisterInfo(phone: String, code: String)
    }
}
