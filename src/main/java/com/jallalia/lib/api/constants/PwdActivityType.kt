package com.jallalia.lib.api.constants

/**
 * 私密聊天口令相关界面类型
 */
object PwdActivityType {
    // 设置口令
    const val SECRET_CONVERSATION_KOULING_SET = 8

    /**
     * 修改口令
     */
    const val SECRET_CONVERSATION_KOULING_MODIFY = 9
    /**
     * 重置口令
     */
    const val SECRET_CONVERSATION_KOULING_RESET = 10
}
