/*
 * Sends the requests of the official accounts: customer-service auto replies and messages, the
 * save-money account's code lookup, greeting and menu, and the app notices. Each method passes a
 * host path and a parameter map to sendSocketTask and returns its SocketDataBack. Methods with no
 * inputs pass an empty map. The type argument of each call sets what the reply is parsed into.
 */
package com.jallalia.lib.im.http

import com.google.gson.JsonElement
import com.jallalia.im.basic.bean.BeanCSAuto
import com.jallalia.im.basic.bean.BeanCustomerSevRsp
import com.jallalia.im.basic.bean.BeanKoulingUser
import com.jallalia.im.basic.bean.BeanNewSysNotice
import com.jallalia.im.basic.bean.BeanSaveMoneyGreet
import com.jallalia.im.basic.bean.BeanSaveMoneyMenu
import com.jallalia.lib.http.BaseSocketApi
import com.jallalia.lib.http.SocketDataBack

/**
 * Requests of the official accounts: customer service, the save-money account and the app
 * notices.
 */
object OfficialSocketApi : BaseSocketApi() {

    /**
     * cmdOP is fixed at 252 for every request sent by this object.
     */
    override var cmdOP: Int = 252

    /**
     * 客服首次进入时的自动回复问题列表
     */
    fun getServiceFirstAutoReply(): SocketDataBack<MutableList<BeanCSAuto>> {
        return sendSocketTask<MutableList<BeanCSAuto>>("/kf/first_auto_reply", hashMapOf())
    }

    /**
     * 按关键词取客服自动回复
     */
    fun getServiceAutoReplyKey(key: String): SocketDataBack<BeanCSAuto> {
        return sendSocketTask<BeanCSAuto>("/kf/auto_reply_key", hashMapOf<String, Any?>("key" to key))
    }

    /**
     * 发消息给客服，userId 为当前接待的客服 id（没有时为 0）
     */
    fun sendToKf(content: String, type: Int, userId: Long): SocketDataBack<BeanCustomerSevRsp> {
        // The wire keys differ from the parameter names here: userId is sent as user_id.
        return sendSocketTask<BeanCustomerSevRsp>("/kf/send", hashMapOf<String, Any?>(
            "content" to content,
            "type" to type,
            "user_id" to userId
        ))
    }

    /**
     * 客服离线消息：time 之后的消息，每条是一个消息体
     */
    fun getKefuOfflineMsg(time: String): SocketDataBack<List<JsonElement>> {
        // The reply is kept as raw JsonElement items, one per message, so each message body is
        // parsed later by the caller.
        return sendSocketTask<List<JsonElement>>("/kf/offline_msg", hashMapOf<String, Any?>("time" to time))
    }

    /**
     * 省钱号：查询淘口令
     */
    fun getSmKlQuery(kouling: String): SocketDataBack<BeanKoulingUser> {
        // The code goes out under the short key kl, not under its parameter name.
        return sendSocketTask<BeanKoulingUser>("/sm/kl_query", hashMapOf<String, Any?>("kl" to kouling))
    }

    /**
     * 省钱号：打招呼内容
     */
    fun getSmGreet(): SocketDataBack<BeanSaveMoneyGreet> {
        return sendSocketTask<BeanSaveMoneyGreet>("/sm/greet", hashMapOf())
    }

    /**
     * 省钱号：菜单
     */
    fun getSmMenu(): SocketDataBack<BeanSaveMoneyMenu> {
        return sendSocketTask<BeanSaveMoneyMenu>("/sm/menu", hashMapOf())
    }

    /**
     * 系统通知与福利号的公告
     */
    fun getAppPublish(): SocketDataBack<List<BeanNewSysNotice>> {
        return sendSocketTask<List<BeanNewSysNotice>>("/index/app_publish", hashMapOf())
    }
}
