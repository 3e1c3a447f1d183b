/*
 * Declares what the local contacts screen must render: a contact list, an empty state, a failure
 * or an error message; hiding the empty state defaults to doing nothing.
 */
package com.jallalia.module.contacts.adapter.contact

import com.jallalia.lib.bean.ContactEntity
import com.jallalia.lib.framework.presenter.view.BaseView

interface LocalContactContract {

    interface View : BaseView {
        fun renderContactList(msg: MutableList<ContactEntity>)
        fun renderEmpty()
        fun renderHideEmpty() {} //隐藏空数据
        fun renderContactFail()
        fun renderErrorMsg(errMsg: String)

    }

}
