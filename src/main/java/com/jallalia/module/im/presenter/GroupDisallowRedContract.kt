/*
 * Defines the view callbacks for a group member list: render a list of ContactEntity, report a
 * failure, or remove one member by id.
 */
package com.jallalia.module.im.presenter

import com.jallalia.lib.bean.ContactEntity
import com.jallalia.lib.framework.presenter.view.BaseView

class GroupDisallowRedContract {
    interface View : BaseView {
        fun renderFail()
        fun renderList(datas: List<ContactEntity>)
        fun removeMember(id: Long)
    }

}
