/*
 * Declares the auto-logout view callbacks: a failure message and a success signal.
 */
package com.jallalia.module.setting.presenter

import com.jallalia.lib.framework.presenter.view.BaseView

interface AutoLogoutContract {

    interface View : BaseView {

        fun renderFail(msg: String)

        fun renderSuss()

    }

}
