/*
 * Acts as a built-in system account that creates system messages under its own fixed id, stores
 * them through IMManagerExt's message manager, refreshes the matching conversation and posts the
 * message on EventBusUtils. Notices fetched over HTTP go through isExistNotice, which checks for a
 * stored copy by server id and system type, before sendNoticeMsg writes them. Pushed notices are
 * first filtered by registration and app-version windows. Friend applications are routed through
 * MakeMsg like a websocket body, and version messages are limited through SPUtils to once per code
 * per day. Most builders set isSelf false, sendStatus sendSuss and readStatus 1 before storing.
 */
package com.jallalia.lib.im.utils.offical

import android.text.TextUtils
import com.blankj.utilcode.util.StringUtils
import com.jallalia.im.basic.bean.BeanFriendApp
import com.jallalia.im.basic.bean.IMBeanGroup
import com.jallalia.im.basic.bean.IMBeanMessage
import com.jallalia.im.basic.bean.SystemMsg
import com.jallalia.im.basic.enums.chat.IMConversationType
import com.jallalia.im.basic.enums.chat.IMElemType
import com.jallalia.im.basic.enums.chat.IMSystemType
import com.jallalia.im.basic.enums.status.SendStatus
import com.jallalia.im.basic.event.EventKill
import com.jallalia.lib.extend.getUnicodeLength
import com.jallalia.lib.extend.subStringByUnicode
import com.jallalia.lib.extend.toBoolean
import com.jallalia.lib.extend.toInt
import com.jallalia.lib.im.IMDataCallBack
import com.jallalia.lib.im.IMFriendsManager
import com.jallalia.lib.im.IMGroupManager
import com.jallalia.lib.im.R
import com.jallalia.lib.im.extend.basic_extend.getFriendName
import com.jallalia.lib.im.extend.basic_extend.getGroupName
import com.jallalia.lib.im.dbsel.IMManagerExt
import com.jallalia.lib.im.http.GroupSocketApi
import com.jallalia.lib.im.http.OfficialSocketApi
import com.jallalia.lib.im.utils.JsonUtils
import com.jallalia.lib.im.utils.SystemMsgUtils
import com.jallalia.lib.im.websocket.receive.MakeMsg
import com.jallalia.lib.utlis.EventBusUtils
import com.jallalia.lib.utlis.IntlUtils
import com.jallalia.lib.utlis.TimeUtils
import com.jallalia.lib.utlis.UserInfoUtils
import com.jallalia.utlis.AppUtils
import com.jallalia.utlis.SPUtils
import com.jallalia.utlis.Utils

object SystemNotificationAccount : IOfficalAccount {

    /**
     * JvmName gives Java callers a getter named officalIcon that delegates to getOfficalIcon, so
     * both routes return the same value.
     */
    @get:JvmName("officalIcon") val officalIcon: String get() = getOfficalIcon()

    override fun getOfficalIcon(): String {
        return "file:///android_asset/assistant_icon_202006301457.png"
    }

    /**
     * Resolved from string resources on every call, so the name follows the current locale.
     */
    override fun officalName(): String {
        return StringUtils.getString(R.string.im_mo_helper_account)
    }

    /**
     * Fixed id used as both chatId and contactId of the messages this object creates, and as the
     * chat key for the read, last-message and duplicate lookups below.
     */
    override val officalId: Long
        get() = 1529065200000L
    /**
     * Uses a separate JVM name so it does not clash with the getOfficalId getter generated for the
     * officalId property.
     */
    @JvmName("officalIdOf") fun getOfficalId() = officalId

    const val Q_ASSISTANT_PHONE = 4006008017

    /**
     * Sends a literal text through sendMsgText; because it is not a resource string, it stays the
     * same in every locale.
     */
    fun sendCustomerPhone() {
        val str = "您好！很高兴为您服务，客服服务时间为每周一到周日，早上9:00到晚上20:00，其他时间为休息时间，客服热线为： 4000000000"
        sendMsgText(str)
    }


    /**
     * Wraps the applicant data in a BeanFriendApp, serializes it as the payload of a FriendApply
     * body with msgId and date, and passes it to MakeMsg.dealWithWsBody so it follows the same
     * path as an incoming websocket body.
     */
    fun sendApplyFriend(
        msgId: Long,
        id: Long,
        icon: String,
        name: String,
        date: Long,
        way: String,
        applyMsg: String
    ) {
        val msgElemType = IMElemType.FriendApply

        val requestFriend = BeanFriendApp(id, icon, name, way, applyMsg)
        val requestFriendJson = JsonUtils.getJsonStr(requestFriend)
        val wsSendBody = getWsSendBody(msgId, msgElemType, requestFriendJson, date)
        MakeMsg().dealWithWsBody(wsSendBody)
    }

    /**
     * Marks every FriendApply message in this account's single chat as read. It then returns
     * whether the chat's last message is itself a FriendApply, and returns false when the chat has
     * no last message.
     */
    fun clearApplyFriendMsg(): Boolean {
        IMManagerExt.getInstance().messageManager.updateMsgRead(
            officalId,
            IMConversationType.Single,
            IMElemType.FriendApply
        )
        var lastMessage =
            IMManagerExt.getInstance().messageManager.getLastMessage(
                officalId,
                IMConversationType.Single
            )
        // The Elvis return exits when getLastMessage yields null, and the next line then reads the
        // message through a smart cast.
        lastMessage?:return false
        return lastMessage.contentType == IMElemType.FriendApply
    }

    /**
     * Refreshes this account's conversation with an unread increment. It then stores msg as a
     * System message with msgId as serverId and date as createTime, and hands the record, with
     * dbId filled in, to function.
     */
    fun createRedRefund(
        msgId: Long,
        msg: String,
        date: Long,
        function: (IMBeanMessage) -> Unit
    ) {
        SystemNotificationAccount.saveMinAilConversationWithAddUnRead(date)

        // An empty or malformed msg leaves systemInfo null instead of throwing; Gson exceptions
        // are printed and swallowed.
        val systemInfo = if (!TextUtils.isEmpty(msg)) {
            try {
                JsonUtils.getDefaultGson().fromJson(msg, SystemMsg.systemInfo::class.java)
            } catch (e: Exception) {
                e.printStackTrace()
                null
            }
        } else {
            null
        }
        val textMessage = IMBeanMessage()
        textMessage.msg = msg
        textMessage.serverId = msgId
        textMessage.chatId = officalId
        textMessage.contactId = officalId
        textMessage.isSelf = false
        textMessage.sendStatus = SendStatus.sendSuss
        textMessage.readStatus = 1
        textMessage.type = IMConversationType.Single
        textMessage.createTime = date
        textMessage.contentType = IMElemType.System
        // If systemInfo is null, the safe call yields null and the comparison is false, so the
        // else branch runs. Both branches store the message and invoke the callback.
        if (systemInfo?.sysType == IMSystemType.PacketRedOutTime) {
            textMessage.msg = msg
            textMessage.dbId =
                IMManagerExt.getInstance().messageManager.createMessage(textMessage)
            function.invoke(textMessage)
        } else {
            textMessage.dbId = IMManagerExt.getInstance().messageManager.createMessage(textMessage)
            function.invoke(textMessage)
        }
    }


    /**
     * Builds the text for an expired red packet and hands it to callback. Type 11 uses a contact's
     * name and type 13 uses the group. Any other type, or a null systemSrc, never calls the
     * callback.
     */
    private fun getPacketRedOutTimeReason(
        systemSrc: SystemMsg.systemRedOutTime?,
        callback: (reason: String) -> Unit
    ) {
        systemSrc?.let {
            when {
                systemSrc.type == 11 -> {
                    // When getContactInfo returns null, also is skipped and no reason is
                    // delivered.
                    IMFriendsManager.getInstance().getContactInfo(systemSrc.id)?.also {
                        // Names over 15 Unicode units are cut to 15 and "..." is appended; for
                        // example, a 20-unit name becomes 15 units plus the ellipsis. Names of 15
                        // or fewer are kept whole.
                        var name = if (getFriendName(it).getUnicodeLength() <= 15) {
                            getFriendName(it)
                        } else {
                            getFriendName(it).subStringByUnicode(0, 15) + "..."
                        }
                        val msg =
                            Utils.getContext().getString(R.string.im_red_expired_in_single_chat, name)
                        callback.invoke(msg)
                    }
                }
                systemSrc.type == 13 -> {
                    // The result arrives asynchronously through IMDataCallBack, so the callback
                    // runs later, from onSuccess or onError.
                    IMGroupManager.getInstance().getGroupInfo(systemSrc.id, object : IMDataCallBack<IMBeanGroup> {
                            override fun onSuccess(data: IMBeanGroup) {
                                //群已解散且群名不为空时，直接使用群名
                                if (toBoolean(data.killStatus) && data.groupname?.isEmpty() != true) {
                                    val groupName = if (getGroupName(data).getUnicodeLength() <= 15) {
                                        getGroupName(data)
                                    } else {
                                        getGroupName(data).subStringByUnicode(0, 15) + "..."
                                    }
                                    val content = StringUtils.getString(R.string.im_red_expired_in_group_chat,  groupName)
                                    callback.invoke(content)
                                    // Leaving onSuccess here stops the member-name request below
                                    // from being sent.
                                    return
                                }

                                //否则用前几个群成员的名字拼接
                                GroupSocketApi.getGroupMembers(systemSrc.id, 1, 5)
                                    .setOnSuss { t, msg ->
                                        t?.also {
                                            // Joins the friendName of page 1 of the members, at
                                            // most 5, with "、"; for example, three members A, B
                                            // and C give "A、B、C" (5 units, kept whole). A null
                                            // list produces no callback.
                                            var content =  it.joinToString("、") { it.friendName }
                                            content = if (content.getUnicodeLength() > 15) {
                                                content.subStringByUnicode(0, 15) + "..."
                                            } else {
                                                content
                                            }
                                            val content2 = Utils.getContext().getString(R.string.im_red_expired_in_group_chat, content)
                                            callback.invoke(content2)
                                        }
                                    }

                            }

                            // On failure the callback still fires, with an empty string as the
                            // reason.
                            override fun onError(code: Int, msg: String) {
                                callback.invoke("")
                            }
                        })
                }
                else -> {}
            }
        }
    }


    /**
     * Builds the same kind of System record as createRedRefund, after the same conversation
     * refresh, but returns the stored message directly with dbId set by createMessage.
     */
    fun createChange(msgId: Long, msg: String, date: Long): IMBeanMessage {
        saveMinAilConversationWithAddUnRead(date)
        val textMessage = IMBeanMessage()
        textMessage.msg = msg
        textMessage.chatId = officalId
        textMessage.contactId = officalId
        textMessage.serverId = msgId
        textMessage.isSelf = false
        textMessage.sendStatus = SendStatus.sendSuss
        textMessage.readStatus = 1
        textMessage.type = IMConversationType.Single
        textMessage.createTime = date
        textMessage.contentType = IMElemType.System
        textMessage.dbId = IMManagerExt.getInstance().messageManager.createMessage(textMessage)

        return textMessage
    }


    /**
     * Updates the group record with toInt(false) as the last argument and all other fields null.
     * It then drops the cached manager list for the current user and, last of all, posts
     * EventKill(groupId, false), so subscribers see the updated state.
     */
    fun sendKillGroup(groupId: Long, msgId: Long, date: Long) {
        //更新群状态
        IMGroupManager.getInstance().updateGroupInfo(groupId, null, null, null, null, null, toInt(false))
        //删除群管理列表缓存
        IMGroupManager.getInstance()
            .removeGroupManagerCache(groupId, UserInfoUtils.getInstance().userId.toString())
        EventBusUtils.post(EventKill(groupId, false))
    }

    /**
     * Fetches published notices and stores each new one as a message. Items with type 1 go to
     * FuliAccount's chat, all others to this account. A single title uses ts[0] to choose the
     * layout, while several titles produce a MultiImage message. Each is written only when
     * isExistNotice finds no stored message with the same id and system type.
     */
    fun getHttpNotice() {
        OfficialSocketApi.getAppPublish().setOnSuss { t, msg ->
            t?.forEach {
                if (it.type != 1) {
                    if (it.titles.size == 1) {
                        if (it.ts.isNotEmpty()) {
                            when {
                                // A ts[0] of 0 gives a text-only Notice built from the first title
                                // and first content, with no picture. It is skipped when contents
                                // is empty.
                                it.ts[0] == 0 -> {
                                    if (isExistNotice(officalId, IMConversationType.Single, it.id, IMElemType.System, IMSystemType.Notice)) {
                                        if (it.contents.isNotEmpty()) {
                                            sendNoticeMsg(
                                                it.id,
                                                it.sendTime,
                                                SystemMsgUtils.getMsg(JsonUtils.getJsonStr(SystemMsg.sysNotice(it.titles[0], it.contents[0], it.sendTime, null, 0)), IMSystemType.Notice),
                                                IMSystemType.Notice
                                            )
                                        }
                                    }
                                }
                                // A ts[0] of 2 is stored as Fulihao and 1 as NoticeImg, both in
                                // this account's chat, and only when contents and pics are
                                // non-empty. Any other ts[0] value matches no branch and is
                                // ignored.
                                it.ts[0] == 1 || it.ts[0] == 2 -> {
                                    //单图

                                    if (it.contents.isNotEmpty() && it.pics.isNotEmpty()) {
                                        if (isExistNotice(officalId, IMConversationType.Single, it.id, IMElemType.System, if (it.ts[0] == 2) IMSystemType.Fulihao else IMSystemType.NoticeImg)) {
                                            sendNoticeMsg(
                                                it.id,
                                                it.sendTime,
                                                SystemMsgUtils.getMsg(JsonUtils.getJsonStr(SystemMsg.sysNotice(it.titles[0], it.contents[0], it.sendTime, it.pics[0], it.ts[0])), if (it.ts[0] == 2) IMSystemType.Fulihao else IMSystemType.NoticeImg),
                                                if (it.ts[0] == 2) IMSystemType.Fulihao else IMSystemType.NoticeImg
                                            )
                                        }
                                    }
                                }
                            }
                        }
                    } else if (it.titles.size > 1) {
                        // The whole titles, contents, pics and ts lists are serialized together
                        // through sysMultiImage.
                        if (isExistNotice(officalId, IMConversationType.Single, it.id, IMElemType.System, IMSystemType.MultiImage)) {
                            sendNoticeMsg(
                                it.id,
                                it.sendTime,
                                SystemMsgUtils.getMsg(JsonUtils.getJsonStr(SystemMsg.sysMultiImage(it.titles, it.contents, it.pics, it.sendTime, it.ts)), IMSystemType.MultiImage),
                                IMSystemType.MultiImage
                            )
                        }
                    }
                } else {
                    //福利号消息
                    //单图文
                    if (it.titles.size == 1) {
                        if (it.ts.isNotEmpty() && it.contents.isNotEmpty()) {
                            if (isExistNotice(FuliAccount.officalId, IMConversationType.Single, it.id, IMElemType.System, IMSystemType.Fulihao)) {
                                // A picture is optional here: an empty pics list gives "" as the
                                // image URL.
                                val imgUrl = if (it.pics.isNotEmpty()) it.pics[0] else ""
                                sendNoticeMsg(
                                    it.id,
                                    it.sendTime,
                                    SystemMsgUtils.getMsg(JsonUtils.getJsonStr(SystemMsg.sysNotice(it.titles[0], it.contents[0], it.sendTime, imgUrl.toString(), it.ts[0])), IMSystemType.Fulihao),
                                    IMSystemType.Fulihao,FuliAccount.officalId
                                )
                            }
                        }
                    } else if (it.titles.size > 1) {
                        if (isExistNotice(FuliAccount.officalId, IMConversationType.Single, it.id, IMElemType.System, IMSystemType.MultiImage)) {
                            sendNoticeMsg(
                                it.id,
                                it.sendTime,
                                SystemMsgUtils.getMsg(JsonUtils.getJsonStr(SystemMsg.sysMultiImage(it.titles, it.contents, it.pics, it.sendTime,it.ts)), IMSystemType.MultiImage),
                                IMSystemType.MultiImage,FuliAccount.officalId
                            )
                        }
                    }
                }
            }
        }
    }

    /**
     * Parses localSys as systemInfo, then its sysMsg as sysNoticeBase. The notice is stored only
     * when the user's register value and the app version code each lie within their inclusive
     * start–end bounds. For example, register 100 with bounds 50–200 and version 30 with bounds
     * 20–40 is stored. A failed parse or any value outside its bounds returns null.
     */
    fun sendNoticeMsgByIMPush(
        msgId: Long?,
        date: Long,
        localSys: String,
        sysType: IMSystemType,
        senderId:Long = officalId
    ): IMBeanMessage? {
        val systemInfo: SystemMsg.systemInfo? = if (!TextUtils.isEmpty(localSys)) {
            try {
                JsonUtils.getDefaultGson().fromJson(localSys, SystemMsg.systemInfo::class.java)
            } catch (e: Exception) {
                e.printStackTrace()
                null
            }
        } else {
            null
        }

        val noticeBase: SystemMsg.sysNoticeBase? = if (!TextUtils.isEmpty(systemInfo?.sysMsg)) {
            try {
                JsonUtils.getDefaultGson().fromJson(systemInfo?.sysMsg, SystemMsg.sysNoticeBase::class.java)
            } catch (e: Exception) {
                e.printStackTrace()
                null
            }
        } else {
            null
        }

        //获取当前用户注册时间
        val regDay = UserInfoUtils.getInstance().userInfo?.register ?: 0L

        val currentCode: Long = AppUtils.getAppVersionCode().toLong()
        if (noticeBase != null &&
            regDay <= noticeBase.registerEnd &&
            regDay >= noticeBase.registerStart &&
            currentCode <= noticeBase.endVer &&
            currentCode >= noticeBase.startVer
        ) {
            //满足要求
            return sendNoticeMsg(msgId, date, localSys, sysType,senderId)
        }
        return null
    }

    /**
     * Stores localSys as a System message in senderId's chat, refreshes that conversation with an
     * unread increment and posts the record on EventBusUtils. msgId must be non-null, because the
     * !! below throws a NullPointerException otherwise.
     */
    fun sendNoticeMsg(
        msgId: Long?,
        date: Long,
        localSys: String,
        sysType: IMSystemType,
        senderId: Long = officalId
    ): IMBeanMessage {

        val systemInfo: SystemMsg.systemInfo? = if (!TextUtils.isEmpty(localSys)) {
            try {
                JsonUtils.getDefaultGson().fromJson(localSys, SystemMsg.systemInfo::class.java)
            } catch (e: Exception) {
                e.printStackTrace()
                null
            }
        } else {
            null
        }

        val textMessage = IMBeanMessage()
        textMessage.msg = localSys
        textMessage.chatId = senderId
        textMessage.contactId = senderId
        textMessage.serverId = msgId!!
        textMessage.isSelf = false
        textMessage.sendStatus = SendStatus.sendSuss
        textMessage.readStatus = 1
        textMessage.type = IMConversationType.Single
        textMessage.createTime = date
        // extra holds the system type as a string; isExistNotice passes the same
        // sysType.type.toString() to getMsgByServer when it checks for duplicates.
        textMessage.extra = sysType.type.toString()
        textMessage.contentType = IMElemType.System
        textMessage.dbId = IMManagerExt.getInstance().messageManager.createMessage(textMessage)

        saveMinAilConversationWithAddUnRead(date, senderId)

        EventBusUtils.post(textMessage)


        return textMessage
    }

    /**
     * Returns true when getMsgByServer finds no message matching the chat, server id, element type
     * and system type, meaning the notice is new and may be stored.
     */
    fun isExistNotice(
        chatId: Long,
        conversationType: IMConversationType,
        serverId: Long,
        eType: IMElemType,
        sysType: IMSystemType
    ): Boolean {
        val message = IMManagerExt.getInstance()
            .messageManager.getMsgByServer(chatId, conversationType, serverId, eType, sysType.type.toString())
        return message == null
    }

    /**
     * If both the saved code and the saved day string match the current code and today's date,
     * this returns at once. Otherwise it sends the message and then saves both values. The values
     * are saved even when sendVersionMsg returns early because of the locale.
     */
    fun sendVersionUpdateMsg(code: Int, name: String, content: String) {
        val oldCode = SPUtils.get("version", "new_code", 0)
        val oldTime = SPUtils.get("version", "new_time", "")
        if (code == oldCode && oldTime == TimeUtils.getNowString(TimeUtils.LOCALE_FORMAT_DAY))
            return
        sendVersionMsg(code, name, content, 1)
        SPUtils.put("version", "new_code", code)
        SPUtils.put("version", "new_time", TimeUtils.getNowString(TimeUtils.LOCALE_FORMAT_DAY))
    }

    private fun sendVersionMsg(code: Int, name: String, content: String, type: Int) {
        // The version message is created only when the app language is Simplified Chinese.
        if (!IntlUtils.isSimplifiedChinese())
            return
        val senderId = officalId
        val receiverId = officalId
        val sendStatus = SendStatus.sendSuss
        val conversationType = IMConversationType.Single
        val json = JsonUtils.getJsonStr(SystemMsg.MsgVersion(code, name, content, type))
        val msg = SystemMsgUtils.getMsg(json, IMSystemType.Version)
        val contentType = IMElemType.System
        // Uses the device's current time as createTime; no serverId is set on this message.
        val sendTime = System.currentTimeMillis()
        val message = IMBeanMessage()
        message.chatId = senderId
        message.contactId = receiverId
        message.type = conversationType
        message.msg = msg
        message.isSelf = false
        message.contentType = contentType
        message.createTime = sendTime
        message.sendStatus = sendStatus
        message.readStatus = 1
        IMManagerExt.getInstance().messageManager.createMessage(message)
        saveMinAilConversationWithAddUnRead(message.createTime)
        EventBusUtils.post(message)
    }

    /**
     * Refreshes this account's conversation entry with createTime and an empty third argument,
     * then saves the conversation's last message. It passes no unread handling of its own.
     */
    private fun saveMinAilConversation(createTime: Long?) {
        //更新会话列表
        IMManagerExt.getInstance().conversationManager.makeConversionData(
            officalId,
            IMConversationType.Single, "", createTime
        )
        IMManagerExt.getInstance().conversationManager.saveConversationLastMsg(
            officalId,
            IMConversationType.Single
        )
    }

    /**
     * Passes id as a string to updateMinMsgRead to mark messages in this account's single chat as
     * read.
     */
    fun updateApplyFriendRead(id: Long) {
        IMManagerExt.getInstance().messageManager.updateMinMsgRead(
            officalId,
            IMConversationType.Single,
            id.toString()
        )
    }


    /**
     * Stores a Trans system message whose payload is the id as text and whose time is the given
     * time. Here the conversation is refreshed before createMessage runs, the opposite order from
     * sendNoticeMsg and sendVersionMsg.
     */
    fun sendTransMsg(id: Int, time: Long) {
        val senderId = officalId
        val receiverId = officalId
        val sendStatus = SendStatus.sendSuss
        val conversationType = IMConversationType.Single
        val msg = SystemMsgUtils.getMsg("$id", IMSystemType.Trans)
        val contentType = IMElemType.System
        val sendTime = time
        val message = IMBeanMessage()
        message.chatId = senderId
        message.contactId = receiverId
        message.type = conversationType
        message.msg = msg
        message.isSelf = false
        message.contentType = contentType
        message.createTime = sendTime
        message.sendStatus = sendStatus
        message.readStatus = 1
        saveMinAilConversation(message.createTime)
        IMManagerExt.getInstance().messageManager.createMessage(message)
        EventBusUtils.post(message)
    }
}
