/*
 * Builds websocket request bodies stamped with the current user's id and token, serializes them to
 * JSON and sends them under the message-send opcode. The search and real-name helpers only choose
 * a payload object and a conversation type, then delegate to sendWsSendBody, which returns whether
 * the socket accepted the frame. The seq passed in serves as both the socket sequence and the key
 * of the timeout timer.
 */
package com.jallalia.lib.im.websocket.send

import com.jallalia.im.basic.bean.BeanIdentityVerify
import com.jallalia.im.basic.enums.chat.IMConversationType
import com.jallalia.lib.im.utils.JsonUtils
import com.jallalia.lib.im.websocket.model.WsLoginAccount
import com.jallalia.lib.im.websocket.model.WsMail
import com.jallalia.lib.im.websocket.model.WsMsg
import com.jallalia.lib.im.websocket.model.WsPhone
import com.jallalia.lib.im.websocket.model.WsSendBody
import com.jallalia.lib.oldsocket.IMWebSocket
import com.jallalia.lib.oldsocket.enums.WSEnum
import com.jallalia.lib.utlis.UserInfoUtils

/**
 * 发送管理类
 */
object CommonSendManager {

    /**
     * Wraps the input in the payload type that matches searchType. All three cases send as
     * SearchFriend, so only the payload's type shows which field is searched. The when is
     * exhaustive over the enum, so a new SearchType constant needs its own branch here.
     */
    fun searchFriend(seq: Long, input: String, searchType: SearchType): Boolean {
        return when (searchType) {
            SearchType.TYPE_PHONE -> sendWsSendBody(seq, WsPhone(input), IMConversationType.SearchFriend)
            SearchType.TYPE_LOGIN_ACCOUNT -> sendWsSendBody(seq, WsLoginAccount(input), IMConversationType.SearchFriend)
            SearchType.TYPE_MAIL -> sendWsSendBody(seq, WsMail(input), IMConversationType.SearchFriend)
        }
    }

    /**
     * Same result as searchFriend with TYPE_PHONE.
     */
    fun searchFriend(seq: Long, phone: String): Boolean {
        return sendWsSendBody(seq, WsPhone(phone), IMConversationType.SearchFriend)
    }

    /**
     * 实名认证
     *
     * @param identity 身份证
     * @param name 真实姓名
     */
    fun sendRealNameAuth(seq: Long, identity: String, name: String): Boolean {
        // The identity bean is serialized to a string first and stored in msg, so the sent body
        // carries JSON nested as a string inside the outer JSON.
        return sendWsSendBody(seq, WsMsg<Any>().apply { msg = JsonUtils.getJsonStr(BeanIdentityVerify(identity, name)) }, IMConversationType.IdentityVerify)
    }

    fun sendWsSendBody(seq: Long, any: Any, type: IMConversationType): Boolean {

        val opMsgSend = WSEnum.opMsgSend
        val wsSendBody = WsSendBody<Any?>()
        // Identity fields are read from the user session at call time, not supplied by the caller.
        wsSendBody.id = UserInfoUtils.getInstance().userId.toString()
        wsSendBody.token = UserInfoUtils.getInstance().tokenId

        wsSendBody.msgType = type
        wsSendBody.data = any
        val json = JsonUtils.getSendGson().toJson(wsSendBody)
        val send: Boolean = IMWebSocket.getInstance().sendMsg(opMsgSend, json, seq)
        //只有发送成功才加超时
        if (send) {
            SendOutTimerManager.getInstance().startSequenceTimer(seq)
        }
        return send
    }

    enum class SearchType {
        TYPE_PHONE,
        TYPE_LOGIN_ACCOUNT,
        TYPE_MAIL;
    }
}
