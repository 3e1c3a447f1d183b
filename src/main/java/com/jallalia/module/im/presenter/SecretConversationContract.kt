/*
 * Declares the callbacks a secret-conversation screen receives: the conversation list, add or
 * remove results carrying the affected ids, a share code or failure message, and a check success.
 */
package com.jallalia.module.im.presenter

import com.jallalia.im.basic.bean.IMBeanConversation
import com.jallalia.lib.framework.presenter.view.BaseView

interface SecretConversationContract {

    /**
     * Every method has an empty default body, so an implementing screen overrides only the results
     * it shows and ignores the rest.
     */
    interface View : BaseView {
        //会话列表
        fun renderConversation(lConversations: List<IMBeanConversation>) {}

        //添加会话成功
        fun renderAddSuccess(ids: List<Long>) {}

        //添加会话失败
        fun renderAddFail() {}

        //移出会话成功
        fun renderRemoveSuccess(ids: List<Long>) {}

        //移出会话失败
        fun renderRemoveFail() {}

        //分享口令
        fun renderShareKouling(code: String) {}

        //分享失败
        fun renderShareFail(msg: String) {}

        //检查成功
        fun renderCheckSuccess() {}
    }
}
