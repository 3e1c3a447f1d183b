/*
 * Declares the results a view receives for safety-class lists, their child content, appeal status
 * and the auto-logout tip. Every method has an empty default body, so a view overrides only what
 * it uses.
 */
package com.jallalia.module.setting.presenter

import com.jallalia.lib.framework.presenter.view.BaseView
import com.jallalia.module.setting.bean.BeanAppeal
import com.jallalia.module.setting.bean.BeanSafeClass
import com.jallalia.module.setting.bean.BeanSafeClassChild

interface SafeContract {
    interface View : BaseView {
        fun renderSafeClassSuss(list: List<BeanSafeClass>?) {}
        fun renderSafeClassFail() {}
        fun renderSafeClassChildSuss(list: List<BeanSafeClassChild>?) {}
        fun renderSafeClassChildFail() {}
        fun rendAppeal(userId: Long, data: BeanAppeal?) {}
        fun goAutoLogoutFailed(msg: String) {}
        fun goAutoLogout(tip: String) {}
    }
}
