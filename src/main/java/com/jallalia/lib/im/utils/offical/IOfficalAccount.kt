/*
 * Lets an official account act as a single-chat contact. Implementers supply officalId,
 * officalName and getOfficalIcon, and the default methods build on them. They check for stored
 * messages, build a friend entry, update the account's conversation and inject text messages
 * locally. The default sendMsgText builds its body with getWsSendBody and passes it to
 * MakeMsg().dealWithWsBody, so overriding getWsSendBody changes what that default sends.
 */
package com.jallalia.lib.im.utils.offical

import com.google.gson.JsonElement
import com.jallalia.im.basic.bean.IMBeanFriend
import com.jallalia.im.basic.bean.MsgText
import com.jallalia.im.basic.enums.chat.IMConversationType
import com.jallalia.im.basic.enums.chat.IMElemType
import com.jallalia.lib.extend.toInt
import com.jallalia.lib.im.dbsel.IMManagerExt
import com.jallalia.lib.im.dbsel.getMsgByServer
import com.jallalia.lib.im.dbsel.makeConversionDataWithNum
import com.jallalia.lib.im.dbsel.saveConversationLastMsg
import com.jallalia.lib.im.utils.JsonUtils
import com.jallalia.lib.im.websocket.MsgResolve
import com.jallalia.lib.im.websocket.model.WsReceiveMsg
import com.jallalia.lib.im.websocket.model.WsSendBody
import com.jallalia.lib.im.websocket.receive.MakeMsg

interface IOfficalAccount {
    /*<isExist>*/
    val officalId:Long
    /**
     * 收到该官方号，是否已经存在这个消息
     */
    fun isExistMessage(serverId: Long, eType: IMElemType): Boolean {
        // True when the message manager finds a message in the single conversation with officalId
        // that has this server id and element type.
        return IMManagerExt.getInstance()
                .messageManager
                .getMsgByServer(officalId, IMConversationType.Single, serverId,eType) != null
    }
    /*</isExist>*/
    
    
    /*<showInfo>*/
    fun officalName():String
    fun getOfficalIcon():String
    /**
     * 这个是给接受者看的名字，需要写死的
     */
    fun getIMBeanFriend(): IMBeanFriend = IMBeanFriend(usericon = getOfficalIcon(), friendId = officalId, nickname = officalName(), top = false.toInt())
    /*</showInfo>*/
    /*<saveConversation>*/
    fun saveMinAilConversationWithAddUnRead(date: Long?,senderId:Long=officalId) {
        // The conversation data is made first and its last message saved after, both keyed by
        // senderId and Single type. senderId defaults to this account's id, and date may be null.
        IMManagerExt.getInstance().conversationManager.makeConversionDataWithNum(senderId, IMConversationType.Single,"", date = date)
        IMManagerExt.getInstance().conversationManager.saveConversationLastMsg(senderId, IMConversationType.Single)
    }
    /*</saveConversation>*/
    
    fun sendMsgText(msg: String){
        // Local time is used as both the message id and the date, taken from two separate clock
        // reads.
        val wsBody = getWsSendBody(System.currentTimeMillis(),IMElemType.TextNew, JsonUtils.getJsonStr(MsgText(msg)),System.currentTimeMillis())
        MakeMsg().dealWithWsBody(wsBody)
    }
    
    fun getWsSendBody(msgId:Long, contentType: IMElemType, msg:String,date: Long): WsSendBody<JsonElement> {
        // The body is serialized with the send Gson and then parsed back through
        // MsgResolve.fromBodyReceiveJson, so the caller gets the typed body that parser produces.
        // The sender id is officalId as a string.
        val jsonStr = JsonUtils.getSendGson().toJson(WsSendBody<JsonElement>().apply {
            this.msgType = IMConversationType.Single
            this.data = JsonUtils.getSendGson().toJsonTree(WsReceiveMsg(msg = msg, msgId = msgId, senderid = officalId.toString(), contentType = contentType, date = date))
        })
        return MsgResolve.fromBodyReceiveJson(jsonStr)
    }
}
