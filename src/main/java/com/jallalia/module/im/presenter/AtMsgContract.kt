/*
 * View callbacks for the @-message list: a list of BeanImportant items, or a failure with no
 * details.
 */
package com.jallalia.module.im.presenter

import com.jallalia.lib.framework.presenter.view.BaseView
import com.jallalia.module.im.bean.BeanImportant

interface AtMsgContract {
    interface View :BaseView{
        fun renderLaterList(list:List<BeanImportant>?)
        fun renderLaterFail()
    }
}
