/*
 * Declares the view callbacks and presenter actions for binding and unbinding a WX account; every
 * view callback has an empty default.
 */
package com.jallalia.module.setting.presenter

import com.jallalia.lib.framework.presenter.view.BaseView
import com.jallalia.module.setting.bean.BeanWXBind

interface BindWcContract {
    interface View : BaseView {
        fun renderBindWXSuss(msg: BeanWXBind) {

        }

        fun renderUnBindWXSuss() {

        }

        /**
         * The presenter also sends bind failures here, not only unbind errors.
         */
        fun renderUnBindWXFail(code: Int, msg: String) {

        }
    }

    interface Presenter {
        fun bindWX(code: String)
        fun unBindWX()
    }
}
