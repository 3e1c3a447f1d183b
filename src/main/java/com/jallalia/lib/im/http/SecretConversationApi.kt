/*
 * Sends the private-conversation requests: moving friends in or out, checking or clearing the
 * passphrase, sharing and redeeming a private friend code, counting entries and sending feedback.
 * Each method maps its inputs to the server's keys, passes them with a host path to sendSocketTask
 * and returns its SocketDataBack.
 */
package com.jallalia.lib.im.http

import com.jallalia.lib.http.BaseSocketApi
import com.jallalia.lib.http.SocketDataBack

/**
 * Secret (private) conversations behind a passphrase.
 */
object SecretConversationApi : BaseSocketApi() {

    /**
     * cmdOP is fixed at 252 for every request sent by this object.
     */
    override var cmdOP: Int = 252

    /**
     * 把好友加入（add = true）或移出私密会话
     */
    fun secretConversation(add: Boolean, ids: List<Long>): SocketDataBack<BeanAddPrivate> {
        // The flag goes out as status 1 or 0, and the ids as one comma-joined string, so [12, 34]
        // becomes "12,34". An empty list sends an empty string.
        return sendSocketTask<BeanAddPrivate>("/privacy/Add", hashMapOf<String, Any?>(
            "status" to if (add) 1 else 0,
            "ids" to ids.joinToString(",")
        ))
    }

    /**
     * 校验私密口令，返回 1 表示口令正确
     */
    fun checkPrivateKouling(kouling: String): SocketDataBack<Int> {
        // The passphrase is sent under the key pwd.
        return sendSocketTask<Int>("/privacy/Auth", hashMapOf<String, Any?>("pwd" to kouling))
    }

    /**
     * 清除私密口令
     */
    fun clearPwd(): SocketDataBack<Any> {
        return sendSocketTask<Any>("/privacy/clear_pwd", hashMapOf())
    }

    /**
     * 进入私密会话的统计
     */
    fun analysisEnter(): SocketDataBack<Any> {
        return sendSocketTask<Any>("/analysis/private_enter", hashMapOf())
    }

    /**
     * 生成分享用的私密好友口令
     */
    fun sharePrivateCode(): SocketDataBack<BeanSecretPrivateKouling> {
        return sendSocketTask<BeanSecretPrivateKouling>("/privacy/share_code", hashMapOf())
    }

    /**
     * 查询私密好友口令对应的用户
     */
    fun checkPrivateCode(code: String): SocketDataBack<BeanSecretCheckInfo> {
        return sendSocketTask<BeanSecretCheckInfo>("/privacy/check_code", hashMapOf<String, Any?>("code" to code))
    }

    /**
     * 通过私密好友口令加为私密好友
     */
    fun privateCodeFriend(code: String): SocketDataBack<Any> {
        return sendSocketTask<Any>("/privacy/code_friend", hashMapOf<String, Any?>("code" to code))
    }

    /**
     * 私密会话意见反馈
     */
    fun submitFeedback(content: String): SocketDataBack<Any> {
        return sendSocketTask<Any>("/privacy/feedback", hashMapOf<String, Any?>("content" to content))
    }
}
