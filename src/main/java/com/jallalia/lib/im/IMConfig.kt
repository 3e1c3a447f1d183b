/*
 * Process-wide mutable state for the open chat, the conversation type and which screens are
 * showing, read and written through this single object.
 */
package com.jallalia.lib.im

import com.jallalia.im.basic.enums.chat.IMConversationType

object IMConfig {
    //聊天id
     var CHATID: Long? = 0L//用户id

     /**
      * NONE is the type until a conversation is set.
      */
     var TYPE: IMConversationType = IMConversationType.NONE

    var LOOKHE: Long? = null//用户id

    //IS_VISIBLE_PRIVATE_CONVERSATION_VIEW 可见所有会话
    //IS_CUSTOMER_SEV_CHAT QA
    var IS_PRIVATE_CONVERSATION: Boolean = false
    /**
     * The distinct JVM name avoids a clash with the property's generated setter, so Java calls
     * updateIsPrivateConversation.
     */
    @JvmName("updateIsPrivateConversation") fun setIS_PRIVATE_CONVERSATION(value: Boolean) { IS_PRIVATE_CONVERSATION = value }
    var IS_VISIBLE_PRIVATE_CONVERSATION_VIEW: Boolean = false
    var IS_SHOW_DIALOG_AFTER_PRIVATE_KOULING_SET: Long? = null
    /**
     * Same pattern, so Java calls updateIsShowDialogAfterPrivateKoulingSet.
     */
    @JvmName("updateIsShowDialogAfterPrivateKoulingSet") fun setIS_SHOW_DIALOG_AFTER_PRIVATE_KOULING_SET(value: Long?) { IS_SHOW_DIALOG_AFTER_PRIVATE_KOULING_SET = value }
    //客服QA
    var IS_CUSTOMER_SEV_CHAT: Boolean = false

    //IS_PUSH_SERVICE 是否在相应的推服务界面
    var IS_PUSH_SERVICE: Boolean = false
    var ISCONVERSATION: Boolean = false


    var ISCHAT: Boolean = false

}
