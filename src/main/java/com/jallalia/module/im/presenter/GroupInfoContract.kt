/*
 * Lists the callbacks a group info screen receives: the group itself, its member list, a failure
 * message, confirmation of a group name or nickname edit with the new value, and the group key.
 */
package com.jallalia.module.im.presenter

import com.jallalia.im.basic.bean.IMBeanGroup
import com.jallalia.im.basic.bean.IMBeanGroupMember
import com.jallalia.lib.framework.presenter.view.BaseView

interface GroupInfoContract {
    interface View : BaseView {
        fun renderGroupInfo( data :IMBeanGroup)
        fun renderGroupMemberData(members :List<IMBeanGroupMember>)
        fun renderFail(msg: String)
        fun editGroupNameSuccess(nn: String)
        fun editNicknameSuccess(nn: String)
        fun renderGroupKey(key: String)
    }

}
