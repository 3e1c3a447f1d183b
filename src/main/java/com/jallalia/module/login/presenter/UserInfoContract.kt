/*
 * Pairs a presenter that loads user info with a view that renders the resulting BeanUserInfo.
 */
package com.jallalia.module.login.presenter

import com.jallalia.lib.bean.BeanUserInfo
import com.jallalia.lib.framework.presenter.view.BaseView

interface UserInfoContract {
    interface Presenter {
        fun loadUserInfo()
    }

    interface View : BaseView {
        fun renderUserInfo(msg: BeanUserInfo)

    }
}
