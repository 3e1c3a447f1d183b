/*
 * View contract for the later list: one callback receives the loaded messages, and the other is
 * called when there are none.
 */
package com.jallalia.module.im.presenter

import com.jallalia.lib.framework.presenter.view.BaseView
import com.jallalia.module.im.model.BaseMessage

interface ConversationLaterContract {
    interface View : BaseView {
        fun renderLaterList(list: List<BaseMessage>)
        fun renderLaterFail()
    }
}
