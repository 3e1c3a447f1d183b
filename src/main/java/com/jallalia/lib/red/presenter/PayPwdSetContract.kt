/*
 * Lists the callbacks a pay-password view receives: first password set, old password accepted or
 * rejected, password updated, account frozen, and failure.
 */
package com.jallalia.lib.red.presenter

import com.jallalia.lib.framework.presenter.view.BaseView

interface PayPwdSetContract {
    interface View : BaseView {
        fun renderSetFirstPwdSuss()

        fun renderAuthOldPwdSuss(pwd: String)

        fun renderAuthOldPwdError(data: String)

        fun renderAuthUpdatePwdSuss()

        fun renderAccountFreeze()

        fun renderSetPwdFail(errorMsg: String)
    }
}
