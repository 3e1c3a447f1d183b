/*
 * Customer-service official account with the fixed id 10001; its messages use the CustomerSev
 * conversation type instead of Single. It injects local text messages and stores service messages
 * straight into the customer-service manager. Per-user flags (first tip sent, transfer id, menu
 * style) go to SPUtils under keys ending in the current user id. Whether a service chat is active,
 * and the current staff id, live in an MMKV instance named "cs", which is opened when the object
 * is first used. sendFirstTips depends on setCSChatEnd and sendMsgText and runs at most once per
 * user.
 */
package com.jallalia.lib.im.utils.offical

import com.blankj.utilcode.util.StringUtils
import com.google.gson.JsonElement
import com.jallalia.im.basic.bean.IMBeanFriend
import com.jallalia.im.basic.bean.IMBeanMessage
import com.jallalia.im.basic.bean.MsgText
import com.jallalia.im.basic.enums.chat.IMConversationType
import com.jallalia.im.basic.enums.chat.IMElemType
import com.jallalia.im.basic.enums.status.SendStatus
import com.jallalia.lib.im.R
import com.jallalia.lib.im.dbsel.IMManagerExt
import com.jallalia.lib.im.utils.JsonUtils
import com.jallalia.lib.im.websocket.MsgResolve
import com.jallalia.lib.im.websocket.model.WsSendBody
import com.jallalia.lib.im.websocket.model.WsSevMsg
import com.jallalia.lib.im.websocket.receive.MakeMsg
import com.jallalia.lib.utlis.TimeUtils
import com.jallalia.lib.utlis.UserInfoUtils
import com.jallalia.lib.utlis.cache.CacheHelper
import com.jallalia.utlis.SPUtils
import com.jallalia.utlis.Utils
import com.tencent.mmkv.MMKV

/**
 * 保存官方号的一切信息对应会话，聊天记录，官方号设计头像昵称唯一性
 */

object KefuAccount:IOfficalAccount {

    
    /*<sendMessage>*/
    override val officalId: Long
        get() = 10001
    /**
     * JvmName gives this function a JVM name apart from the property getter getOfficalId, which
     * would otherwise clash with it.
     */
    @JvmName("officalIdOf") fun getOfficalId() = officalId
    override fun getOfficalIcon(): String = "file:///android_asset/kefu_icon_202006301457.webp"
    override fun officalName(): String = StringUtils.getString(R.string.im_online_customer_service_account)
    
    /**
     * The nickname is blanked here. OfficialManager.getUserVisibleFriendList refills it from
     * officalName for an entry with this id.
     */
    override fun getIMBeanFriend(): IMBeanFriend = super.getIMBeanFriend().apply {
        this.nickname = ""
    }
    
    fun sendFirstTips(){
        // Runs only while the per-user flag is unset. It marks the service chat as ended, sends
        // the text, and sets the flag last, so if sending throws, the flag stays false and the tip
        // is tried again next time.
        if (!SPUtils.get("fileAide",  "n_kf_ft_" + UserInfoUtils.getInstance().userId, false)) {
            setCSChatEnd()
            val msg = Utils.getContext().getString(R.string.im_online_customer_service_account)
            sendMsgText(msg)
            SPUtils.put("fileAide",  "n_kf_ft_" + UserInfoUtils.getInstance().userId, true)
        }
    }

    /**
     * 用户接入 接收的客服电话处理消息
     */

    fun sendCustomerPhone(){
        val msg = Utils.getContext().getString(R.string.im_online_customer_service_account_welcome,"4000000000")
        sendMsgText(msg)
    }
    
    override fun sendMsgText(msg: String) {
        // Unlike the default, both the message id and the date come from
        // TimeUtils.getServerMillis.
        val wsBody = getWsSendBody(TimeUtils.getServerMillis(),IMElemType.TextNew, JsonUtils.getJsonStr(MsgText(msg)),TimeUtils.getServerMillis())
        MakeMsg().dealWithWsBody(wsBody)
    }

    override fun getWsSendBody(msgId: Long, contentType: IMElemType, msg:String,date: Long): WsSendBody<JsonElement> {
        val jsonStr = JsonUtils.getSendGson().toJson(WsSendBody<JsonElement>().apply {
            this.msgType = IMConversationType.CustomerSev
            // The positional WsSevMsg arguments are text, message id, sender id as a string, type,
            // date, an empty string and the icon path.
            this.data = JsonUtils.getSendGson().toJsonTree(WsSevMsg(msg,msgId,officalId.toString(),contentType,date,"",getOfficalIcon()))
        })
        return MsgResolve.fromBodyReceiveJson(jsonStr)
    }
    
    /**
     * 客服房间信息保存聊天信息不需要发送
     */
    fun saveCSMessage(content: String, type: IMElemType): IMBeanMessage {
        // Built as an incoming message (isSelf false) with sendSuss status and readStatus 1.
        // Contact and chat are both 10001, the same value as officalId. Nothing is handed to
        // MakeMsg or the socket.
        val imbMine = IMBeanMessage(
                contactId = 10001L, serverId = TimeUtils.getServerMillis(),
                chatId = 10001L, type = IMConversationType.CustomerSev,
                msg = content, isSelf = false, contentType = type, createTime = TimeUtils.getServerMillis(),
                sendStatus = SendStatus.sendSuss, readStatus = 1, extra = "")
        // The id returned by createMessage is written back, so the caller gets the stored row's
        // id.
        imbMine.dbId = IMManagerExt.getInstance().customerSevManager.createMessage(imbMine)
        return imbMine
    }
    
    /*</sendMessage>*/

    /*<transfer>*/
    /**
     * 保存转接ID
     */
    fun setTransferDBId(transferDBId:Long){
        SPUtils.put("kefuAccount",  "kf_tf_" + UserInfoUtils.getInstance().userId,transferDBId)
    }
    
    fun getTransferDBId():Long{
        // -1 means no transfer id has been saved for the current user.
        return SPUtils.get("kefuAccount",  "kf_tf_" + UserInfoUtils.getInstance().userId,-1L)
    }
    
    /*</transfer>*/
    
    /*<isCs>*/
    /**
     * 设置是否在客服通信中
     */
    private var mmkv: MMKV

    init {
        // MMKV has to be initialized before mmkvWithID. This runs on the object's first access, so
        // every method below works on an opened instance.
        MMKV.initialize(CacheHelper.getInstance().path)
        mmkv = MMKV.mmkvWithID("cs")
    }

    fun setCSChatTime(){
        mmkv.encode("isCS",true)
    }
    
    fun setCSChatEnd(){
        mmkv.encode("isCS",false)
    }
    
    fun isCSChatNow():Boolean{
        // Reads false until setCSChatTime has stored true.
        return mmkv.decodeBool("isCS",false)
    }
    /**
     * 设置当前与客服通信的staffId
     */
    fun setKefuStaffId(id:Long){
        mmkv.encode("kefuStaffId",id)
    }
    
    /**
     * Reads 0 when no staff id has been set.
     */
    fun getKefuStaffId():Long = mmkv.decodeLong("kefuStaffId",0)
    /*</isCs>*/


    /*<kefuTitle>*/

    /**
     * 设置标题显示状态 true为复杂位显示
     */
    
    fun setMenuStyle(isFile:Boolean){
        SPUtils.put( "fileAide","kf_ms_" + UserInfoUtils.getInstance().userId,if (isFile)1 else 0)
    }
    
    fun getMenuStyle(): Boolean {
        // Stored as 1 or 0. An unset value reads as 0, which gives false.
        return SPUtils.get("fileAide","kf_ms_" + UserInfoUtils.getInstance().userId,0) == 1
    }
    /*</kefuTitle>*/
    
    const val KF_ALARM_FLAG = "kf_alarm_flag"
}
