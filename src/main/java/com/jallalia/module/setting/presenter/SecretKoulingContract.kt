/*
 * View contract that adds no methods to BaseView.
 */
package com.jallalia.module.setting.presenter

import com.jallalia.lib.framework.presenter.view.BaseView

interface SecretKoulingContract {
    interface View  : BaseView{
    }
}
