/*
 * View contract over IMBeanConversation records; refreshConversation defaults to doing nothing,
 * and implementers must return a LifecycleOwner when asked.
 */
package com.jallalia.module.im.presenter

import androidx.lifecycle.LifecycleOwner
import com.jallalia.im.basic.bean.IMBeanConversation
import com.jallalia.lib.framework.presenter.view.BaseView

class ConversationContract2 {

    interface View : BaseView {
        fun renderConversationList(datas: List<IMBeanConversation>)
        fun refreshConversation(): Unit{}
        fun refreshAddFriendItemStatus(show: Boolean)
        fun obtainLifeOwner():LifecycleOwner
    }
}
