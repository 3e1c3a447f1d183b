/*
 * Declares the callbacks a conversation list screen implements; renderUnReadNum has an empty
 * default body, so implementers may skip it.
 */
package com.jallalia.module.im.presenter

import com.jallalia.im.basic.bean.IMBeanContact
import com.jallalia.lib.framework.presenter.view.BaseView
import com.jallalia.module.im.model.Conversation

class ConversationContract {

    interface View : BaseView {
        fun renderConversationList(datas: List<Conversation>)
        fun renderUnReadNum(num: Int) {}
        fun renderContactData(contact: IMBeanContact)
    }
}
