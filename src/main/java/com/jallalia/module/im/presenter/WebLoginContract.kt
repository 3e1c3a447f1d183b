/*
 * Declares web-login screen callbacks with no default bodies, so each implementing view must
 * override all five.
 */
package com.jallalia.module.im.presenter

import com.jallalia.lib.framework.presenter.view.BaseView

interface WebLoginContract {

    interface View : BaseView {

        fun renderLoginWebInfo(data: String)

        fun renderLoginWebInfoFail(msg: String)

        fun renderLoginScanInvalid()

        fun renderLoginSuss(con: Boolean)

        fun renderLoginFail(msg: String)
    }
}
