/*
 * Declares the personal-info view callbacks; renderShowRealAuth has an empty default, so
 * overriding it is optional.
 */
package com.jallalia.module.setting.presenter

import com.jallalia.lib.framework.presenter.view.BaseView

interface PersonalContract {
    interface View : BaseView {
        fun renderUserSuss()
        fun renderUserFail(s: String)
        fun renderShowRealAuth(show: Boolean) {}
    }
}
