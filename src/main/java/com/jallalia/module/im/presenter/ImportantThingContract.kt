/*
 * View callbacks for the important-things screen: render a list of BeanImportant entries, or
 * report that loading failed.
 */
package com.jallalia.module.im.presenter

import com.jallalia.lib.framework.presenter.view.BaseView
import com.jallalia.module.im.bean.BeanImportant

/**
 * describe: 重要的事contract
 **/
interface ImportantThingContract {
    interface View : BaseView {
        fun renderLaterList(list: List<BeanImportant>)
        fun renderLaterFail()
    }

}
