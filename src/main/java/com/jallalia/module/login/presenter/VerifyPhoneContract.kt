/*
 * View callbacks reporting a phone verification outcome: renderPhoneHav, renderPhoneNot, or a
 * failure message.
 */
package com.jallalia.module.login.presenter

import com.jallalia.lib.framework.presenter.view.BaseView

interface VerifyPhoneContract {
    interface View : BaseView {
        fun renderPhoneHav()

        fun renderPhoneNot()

        fun renderVerifyPhoneFail(msg: String)

    }
}
