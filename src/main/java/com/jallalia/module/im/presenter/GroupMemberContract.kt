/*
 * Callbacks for the group member screen. renderGroupMember receives the full ungrouped contact
 * list. The owner, member and online-user callbacks have empty defaults, so a view overrides only
 * the ones it uses.
 */
package com.jallalia.module.im.presenter

import com.jallalia.im.basic.bean.IMBeanGroupMember
import com.jallalia.lib.bean.ContactEntity
import com.jallalia.lib.framework.presenter.view.BaseView

interface GroupMemberContract {
    interface View : BaseView {
        /**
         * 群聊成员 未分组的总列表
         */
        fun renderGroupMember(msg: MutableList<ContactEntity>)

        fun renderGroupOwnerInfo(owner : IMBeanGroupMember?){}
        fun renderGroupMembers(msg: MutableList<IMBeanGroupMember>) {}
        fun renderGroupOnlineMembers(userIds: MutableList<Long>){}

        fun renderGroupFail()
        fun renderNoActiveFail()
    }

}
