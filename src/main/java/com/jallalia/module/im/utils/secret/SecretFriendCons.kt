/*
 * Stores three per-user boolean flags in the "secret_conversation" preferences file: the
 * first-entry guide, the label guide and the enter switch. Each key is a fixed prefix plus the
 * current user id, so each account keeps its own values. Every getter passes true as the default
 * argument to SPUtils.get, and every setter overwrites the stored value.
 */
package com.jallalia.module.im.utils.secret

import com.jallalia.lib.utlis.UserInfoUtils
import com.jallalia.utlis.SPUtils

object SecretFriendCons {
    private const val SP_NAME = "secret_conversation"
    /**
     * Keys are built as prefix plus userId; for example, user 42 gets "first_private_guide_42".
     */
    private const val FIRST_PRIVATE_CONVERSATION = "first_private_guide_"
    private const val PRIVATE_LABEL_GUIDE = "private_guide_label_"
    private const val PRIVATE_ENTER_SWITCH = "private_enter_switch_"

    /**
     * 是否首次进入引导
     */
    fun isFirstGuidePrivateConversation(): Boolean {
        // The user id is read on every call, so switching accounts changes which key is read
        // without any reset.
        return SPUtils.get(SP_NAME, FIRST_PRIVATE_CONVERSATION + UserInfoUtils.getInstance().userId, true)
    }

    /**
     * 更新首次进入引导
     */
    fun setFirstGuidePrivateConversation(isFirst: Boolean) {
        SPUtils.put(SP_NAME, FIRST_PRIVATE_CONVERSATION + UserInfoUtils.getInstance().userId, isFirst)
    }

    /**
     * 是否首次标签引导
     */
    fun isFirstGuideLabelPrivateConversation(): Boolean {
        return SPUtils.get(SP_NAME, PRIVATE_LABEL_GUIDE + UserInfoUtils.getInstance().userId, true)
    }

    /**
     * 更新首次标签引导
     */
    fun setFirstGuideLabelPrivateConversation(isFirst: Boolean) {
        SPUtils.put(SP_NAME, PRIVATE_LABEL_GUIDE + UserInfoUtils.getInstance().userId, isFirst)
    }

    /**
     * 私密会话进入开关是否打开
     */
    fun isPrivateConversationEnterSwitch(): Boolean {
        return SPUtils.get(SP_NAME, PRIVATE_ENTER_SWITCH + UserInfoUtils.getInstance().userId, true)
    }

    /**
     * 更新私密会话进入开关
     */
    fun setPrivateConversationEnterSwitch(isOpen: Boolean) {
        SPUtils.put(SP_NAME, PRIVATE_ENTER_SWITCH + UserInfoUtils.getInstance().userId, isOpen)
    }
}
