package com.jallalia.im.widgets.presenter

import com.jallalia.lib.bean.ContactEntity
import com.jallalia.lib.framework.presenter.view.BaseView

class ContactContract {

    interface View : BaseView {

        /**
         * count is passed on its own rather than taken from the list size.
         */
        fun renderContactData(datas: MutableList<ContactEntity>, count: Int)

    }

}
