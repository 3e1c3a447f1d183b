/*
 * View callbacks that a phone-change presenter uses to report success or an error message.
 */
package com.jallalia.module.setting.http

import com.jallalia.lib.framework.presenter.view.BaseView

interface ChangePhoneContract {
    interface View : BaseView {
        fun renderPhoneSuss(msg: String)
        fun renderPhoneError(msg: String)
    }
}
