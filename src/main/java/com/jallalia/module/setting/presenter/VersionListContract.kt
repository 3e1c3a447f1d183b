/*
 * Callbacks for a loaded version list or a failure message.
 */
package com.jallalia.module.setting.presenter

import com.jallalia.lib.bean.BeanVersion
import com.jallalia.lib.framework.presenter.view.BaseView

interface VersionListContract {
    interface View : BaseView {
        fun renderVersionList(msg: List<BeanVersion>)
        fun renderVersionFail(msg:String)
    }
}
