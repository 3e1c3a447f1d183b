/*
 * Turns group socket packets into local effects: each entry method parses the payload into
 * WsDataGroup, or reads a WsReceiveMsg, and most first drop a packet whose server msgId is already
 * stored. The rest stores system or @ rows, saves the conversation record before the row, updates
 * stored group data through IMGroupManager and posts EventBus events. Results go back through
 * OnMsgBack.onResult with a code: 2 for a duplicate, 0, 1 or the default otherwise. Several paths
 * wait on a name lookup or network call, so onResult can fire after the method returns, while
 * later lines of the same method have already run.
 */
package com.jallalia.lib.im.websocket.receive

import com.google.gson.JsonElement
import com.jallalia.im.basic.bean.GroupNotice
import com.jallalia.im.basic.bean.IMBeanGroup
import com.jallalia.im.basic.bean.IMBeanGroupAuthority
import com.jallalia.im.basic.bean.IMBeanGroupMute
import com.jallalia.im.basic.bean.IMBeanMessage
import com.jallalia.im.basic.bean.IMBeanName
import com.jallalia.im.basic.constants.IMConstant
import com.jallalia.im.basic.enums.chat.IMConversationType
import com.jallalia.im.basic.enums.chat.IMElemType
import com.jallalia.im.basic.enums.chat.IMSystemType
import com.jallalia.im.basic.enums.status.SendStatus
import com.jallalia.im.basic.event.EventChatTimerClear
import com.jallalia.im.basic.event.EventConversationRefresh
import com.jallalia.im.basic.event.EventGetChatNum
import com.jallalia.im.basic.event.EventGroupDestroy
import com.jallalia.im.basic.event.EventGroupIsBanned
import com.jallalia.im.basic.event.EventGroupNotice
import com.jallalia.im.basic.event.EventGroupPunish
import com.jallalia.im.basic.event.EventKill
import com.jallalia.im.basic.event.EventMember
import com.jallalia.im.basic.event.EventMemberNoTalk
import com.jallalia.im.basic.event.EventUpdateOwner
import com.jallalia.lib.extend.toBoolean
import com.jallalia.lib.extend.toInt
import com.jallalia.lib.framework.extend.mDefault
import com.jallalia.lib.framework.extend.mLaunch
import com.jallalia.lib.framework.extend.mMain
import com.jallalia.lib.im.IMDataCallBack
import com.jallalia.lib.im.IMGroupManager
import com.jallalia.lib.im.IMUserInfo
import com.jallalia.lib.im.R
import com.jallalia.lib.im.db.MessageTask
import com.jallalia.lib.im.dbsel.IMManagerExt
import com.jallalia.lib.im.http.GroupSocketApi
import com.jallalia.lib.im.utils.JsonUtils
import com.jallalia.lib.im.utils.SystemMsgUtils
import com.jallalia.lib.im.utils.offical.SystemNotificationAccount
import com.jallalia.lib.im.websocket.model.WsDataGroup
import com.jallalia.lib.im.websocket.model.WsReceiveMsg
import com.jallalia.lib.im.websocket.receive.MakeMsg.OnMsgBack
import com.jallalia.lib.utlis.EventBusUtils
import com.jallalia.lib.utlis.TimeUtils
import com.jallalia.lib.utlis.UserInfoUtils
import com.jallalia.lib.utlis.cache.CacheHelper
import com.jallalia.utlis.Utils
import com.jallalia.utlis.extend.string
import com.tencent.mars.xlog.Mloger

import java.util.HashMap

import org.json.JSONObject

//处理群聊消息
class ResolveGroupMsg : ResolveBaseMsg() {

    //处理可能遇到的超大群消息
    fun dealWithGreatGroup(dataJson: JsonElement?, isOffline: Boolean, isAddUnRead: Boolean, onBack: OnMsgBack?) {
        // The payload is mapped with the send Gson, so WsDataGroup's field names decide which JSON
        // keys are read; a null groupid becomes 0 everywhere below.
        val data = JsonUtils.getSendGson().fromJson(dataJson, WsDataGroup::class.java)
        val groupId = data.groupid?.toLong() ?: 0
        //查询是否已经存在此消息
        val existMsgByServer = IMManagerExt.getInstance().messageManager.getMsgByServer(
            data.groupid?.toLong() ?: 0,
            IMConversationType.Group,
            data.msgId
        )
        // A stored row with this server msgId in this group means the packet was handled before;
        // it reports code 2 with no message and stops, so no branch below can store a second row
        // or repeat a state change.
        if (existMsgByServer != null){
            Mloger.e("消息重复,去重${data.msgId}")
            onBack?.onResult(null, groupId, data.date, 2)
            return
        }
        // Each branch ends in onResult, directly or inside a lookup callback, so the caller always
        // gets a report unless a callback stays silent.
        when (data.contentType) {
            // Type 77 is a rename: once the sender's name is found, the "X changed the group name
            // to Y" row is stored and the stored group takes the new name (GreatGroupNameCallback).
            77 -> {
                IMGroupManager.getInstance().getGroupMemberNameWithOther(data.groupid?.toLong(), data.senderid.toLong(), null, GreatGroupNameCallback(data, groupId, onBack, this, isOffline))
            }
            // Type 99 carries the group notice text in msg; an empty msg means the notice was
            // removed.
            WsDataGroup.CONTENT_TYPE_99 -> {//群公告
                val groupId = data.groupid?.toLong() ?: 0
                // For a removed notice, only a live packet posts the event and caches an empty
                // notice stamped with the packet date; an offline one stores nothing and only
                // reports, with the default code.
                if (data.msg.isEmpty()) {//删除公告
                    if (!isOffline) {
                        EventBusUtils.post(EventGroupNotice(groupId, GroupNotice(annTime = data.date, content = data.msg)))
                        CacheHelper.getInstance().saveGroupNotice(groupId, JsonUtils.getJsonStr(GroupNotice(annTime = data.date, content = "")))
                    }
                    onBack?.onResult(null, groupId, data.date)
                } else {
                    //艾特群公告
                    val fromMy = data.senderid.toLong() == IMUserInfo.getInstance().userId
                    // The row content is JSON with "content" set to "@" plus the im_all_people
                    // string, a newline and the notice text, and an empty memberId; the row is
                    // typed At, so it shows like a mention of everyone.
                    val map: HashMap<String, Any?> = HashMap()
                    map["content"] = "@${Utils.getContext().getString(R.string.im_all_people)}" + "\n" + data.msg
                    map["memberId"] = ""

                    // The conversation record is saved before the message row. isAddUnRead decides
                    // whether the unread count grows; an offline pull's count is the server's, which holds the notice.
                    saveConversationRecordWithAddUnRead(groupId, IMConversationType.Group, null, isAddUnRead && !isOffline, true, date = data.date, isSelf = fromMy)
                    // isCollected marks the row as a group notice, readStatus is 2, and isMeSend
                    // follows fromMy, so a notice the current user posted from another device
                    // shows as their own.
                    val imBeanMessageAT = IMBeanMessage(
                        chatId = groupId,
                        msgId = data.msgId,
                        sendId = data.senderid.toLong(),
                        sessionType = IMConversationType.Group,
                        content = JsonUtils.getJsonStr(map),
                        isMeSend = fromMy,
                        elemType = IMElemType.At,
                        createTime = data.date,
                        sendStatus = SendStatus.sendSuss,
                        readStatus = 2,
                        isCollected = IMConstant.GROUP_NOTICE,
                        bubbleId = data.bubbleId
                    )
                    // createMessage returns the database id, which is stored on the bean so the
                    // refresh event below and the caller can point at the stored row.
                    imBeanMessageAT.dbId = IMManagerExt.getInstance().messageManager.createMessage(imBeanMessageAT)
                    if (!isOffline) {
                        // Live only: the notice event carries the new text. Offline pulls skip
                        // these three events and rely on the stored row and conversation record.
                        EventBusUtils.post(EventGroupNotice(imBeanMessageAT.chatId, GroupNotice(annTime = data.date, content = data.msg)))
                        // the Chats list and its counts, as MakeMsg.saveChatMsg tells them of a live message
                        EventBusUtils.post(EventConversationRefresh(imBeanMessageAT.dbId))
                        EventBusUtils.post(EventGetChatNum())
                    }
                    // A null createTime is reported as 0.
                    onBack?.onResult(imBeanMessageAT, imBeanMessageAT.chatId, imBeanMessageAT.createTime ?: 0)
                }
            }
            // 111 turns all-member mute on and 112 turns it off; the conversation record is saved
            // before the owner check, so both branches share it.
            WsDataGroup.CONTENT_TYPE_111, WsDataGroup.CONTENT_TYPE_112 -> {//全员禁言 消除禁言
                    saveConversationRecord(data.groupid?.toLong() ?: 0, IMConversationType.Group, null, data.date)
                    // The owner gets fixed text with no lookup. Other senders need their name. If
                    // that lookup fails, the row names the sender from the packet
                    // (GreatGroupAllMuteCallback).
                    if (IMGroupManager.getInstance().isGroupOwner(data.groupid?.toLong() ?: 0, data.senderid.toLong())) {
                        // The owner's text depends only on the type: 111 gives the "turned on"
                        // string, 112 the "turned off" string.
                        val tips = if (data.contentType == WsDataGroup.CONTENT_TYPE_111) {
                            Utils.getContext().getString(R.string.im_group_owner_turn_on_all_mute)
                        } else {
                            Utils.getContext().getString(R.string.im_group_owner_turn_off_all_mute)
                        }
                        // dealShutUp stores the row and asks the server for the mute state; onBack
                        // is called from its callback, not here.
                        dealShutUp(data, groupId, tips, onBack)
                    } else {
                        IMGroupManager.getInstance().getGroupMemberNameWithOther(data.groupid?.toLong() ?: 0, data.senderid.toLong(), null, GreatGroupAllMuteCallback(data, this, groupId, onBack))
                    }

            }
            // Type 222 is an ownership transfer; the name looked up is the new owner's (ownerid),
            // not the sender's.
            WsDataGroup.CONTENT_TYPE_222 -> {//群主转让
                IMGroupManager.getInstance().getGroupMemberNameWithOther(groupId, data.ownerid.toLong(), null, object : IMDataCallBack<IMBeanName> {
                    override fun onSuccess(ownerName: IMBeanName) {
                        saveConversationRecord(data.groupid?.toLong() ?: 0, IMConversationType.Group, null, data.date)
                        // When the current user is the new owner of a group whose stored data says
                        // isKnowledge, the user's knowledge flag is saved as true.
                        if (data.ownerid.toLong() == IMUserInfo.getInstance().userId) {
                            val groupInfoById = IMGroupManager.getInstance().getGroupDB(groupId)
                            if (groupInfoById != null && groupInfoById.isKnowledge()) {
                                UserInfoUtils.getInstance().saveKnowledage(true)
                            }
                        }
                        // The group is read again only when the current user is the new owner, so
                        // the super-group text can only appear on that user's side; everyone else
                        // gets the named text.
                        val groupInfoById = if (data.ownerid.toLong() == IMUserInfo.getInstance().userId) IMGroupManager.getInstance().getGroupDB(groupId) else null
                        val createIMBeanMessageTran: IMBeanMessage
                        // Super group: fixed super-owner text tagged SuperGroupOwner. Otherwise
                        // the text names the new owner from the lookup, e.g. "<name> is now the
                        // owner".
                        if (groupInfoById != null && groupInfoById.isSuper()) {
                            createIMBeanMessageTran = IMBeanMessage(
                                chatId = data.groupid?.toLong() ?: 0,
                                msgId = data.msgId,
                                sendId = data.senderid.toLong(),
                                sessionType = IMConversationType.Group,
                                content = SystemMsgUtils.getMsg(string(R.string.im_super_group_owner), IMSystemType.SuperGroupOwner),
                                isMeSend = false,
                                elemType = IMElemType.System,
                                createTime = data.date,
                                sendStatus = SendStatus.sendSuss,
                                readStatus = 0
                            )
                        } else {
                            createIMBeanMessageTran = IMBeanMessage(
                                chatId = data.groupid?.toLong() ?: 0,
                                msgId = data.msgId,
                                sendId = data.senderid.toLong(),
                                sessionType = IMConversationType.Group,
                                content = SystemMsgUtils.getMsg(Utils.getContext().getString(R.string.im_someone_be_new_group_owner, ownerName.owner)),
                                isMeSend = false,
                                elemType = IMElemType.System,
                                createTime = data.date,
                                sendStatus = SendStatus.sendSuss,
                                readStatus = 0
                            )
                        }
                        // The stored owner changes and the new owner's manager cache entry is
                        // dropped on both success and error, so the transfer is kept even when the
                        // name lookup fails; only the row is lost.
                        IMGroupManager.getInstance().updateGroupInfo(
                            groupId = data.groupid?.toLong() ?: 0,
                            ownerId = data.ownerid.toLong(),
                        )

                        IMGroupManager.getInstance().removeGroupManagerCache(data.groupid?.toLong(), data.ownerid)

                        // The row is stored after the group update; onResult comes before
                        // EventUpdateOwner, so the caller sees the row before listeners hear of
                        // the new owner.
                        createIMBeanMessageTran.dbId = IMManagerExt.getInstance().messageManager.createMessage(createIMBeanMessageTran)
                        onBack?.onResult(createIMBeanMessageTran, createIMBeanMessageTran.chatId, createIMBeanMessageTran.createTime ?: 0)
                        EventBusUtils.post(EventUpdateOwner(data.groupid?.toLong(), data.ownerid.toLong()))
                    }

                    // A failed lookup stores no row, reports code 1, and still applies the owner
                    // change.
                    override fun onError(errCode: Int, errMsg: String) {
                        IMGroupManager.getInstance().updateGroupInfo(
                            groupId = data.groupid?.toLong() ?: 0,
                            ownerId = data.ownerid.toLong(),
                        )
                        IMGroupManager.getInstance().removeGroupManagerCache(data.groupid?.toLong(), data.ownerid)
                        onBack?.onResult(null, groupId, data.date, 1)
                        EventBusUtils.post(EventUpdateOwner(data.groupid?.toLong(), data.ownerid.toLong()))
                    }
                })
            }
            // Type 311 bans the group. Only live packets act on it, and only when the packet date
            // is at or after the stored bannedTime: stored 1000 and packet 900 is ignored, packet
            // 1000 is applied.
            WsDataGroup.CONTENT_TYPE_311 -> {//群组禁时
                if (!isOffline) {
                    val groupId = data.groupid?.toLong() ?: 0
                    val groupInfoById = IMGroupManager.getInstance().getGroupInfoById(groupId)
                    val localBannedTime = groupInfoById?.bannedTime ?: 0
                    if (data.date >= localBannedTime) {
                        // bannedTime takes the packet date and bannedReason the packet text, so a
                        // later unban compares against this date.
                        IMGroupManager.getInstance().updateGroupInfo(groupId = groupId, bannedReason = data.msg, bannedTime = data.date)
                        EventBusUtils.post(EventGroupIsBanned(groupId, data.msg))
                    }
                }
                // Offline and outdated bans still report with the default code.
                onBack?.onResult(null, groupId, data.date)
            }
            // Type 312 lifts a ban and works offline as well; unlike the ban it needs a strictly
            // later date: a ban stored at 1000 and an unban dated 1000 leave the group banned, an
            // unban dated 1001 clears it.
            WsDataGroup.CONTENT_TYPE_312 -> {//解除封禁
                val groupId2 = data.groupid?.toLong() ?: 0
                val groupInfoById2 = IMGroupManager.getInstance().getGroupInfoById(groupId2)
                val localBannedTime = groupInfoById2?.bannedTime ?: 0
                Mloger.d("-----封群j$groupId2 -${data.date} > $localBannedTime")
                var beanMessage: IMBeanMessage? = null
                if (data.date > localBannedTime) {
                    // Clearing sets bannedReason to "" and moves bannedTime to the unban date, so
                    // an older ban packet arriving afterwards fails the date check.
                    IMGroupManager.getInstance().updateGroupInfo(groupId = groupId2, bannedReason = "", bannedTime = data.date)

                    beanMessage = IMBeanMessage(
                        chatId = groupId2,
                        msgId = data.msgId,
                        sendId = data.senderid.toLong(),
                        sessionType = IMConversationType.Group,
                        content = SystemMsgUtils.getMsg(Utils.getContext().getString(R.string.im_group_unlock_limit_hint)),
                        isMeSend = false,
                        elemType = IMElemType.System,
                        createTime = data.date,
                        sendStatus = SendStatus.sendSuss,
                        readStatus = 0
                    )

                    // The conversation record is saved before the row is stored, the same order
                    // the other system rows use.
                    saveConversationRecord(data.groupid?.toLong() ?: 0, IMConversationType.Group, null, data.date)

                    beanMessage.dbId = IMManagerExt.getInstance().messageManager.createMessage(beanMessage)
                    // The stored bean itself is posted; the ban-state event with an empty reason
                    // goes out only for a live packet.
                    EventBusUtils.post(beanMessage)
                    if (!isOffline)
                        EventBusUtils.post(EventGroupIsBanned(groupId2, ""))
                }
                // beanMessage stays null when the unban was outdated, so the caller gets no row in
                // that case.
                onBack?.onResult(beanMessage, groupId2, data.date)
            }
            // Type 313 carries an IMBeanGroupAuthority as JSON text in msg. It is posted, then
            // written back as a JSON string into managerAuthority of the group named inside the
            // payload, not the packet's groupid.
            WsDataGroup.CONTENT_TYPE_313 -> {//更新群权限
                val dataJson = com.jallalia.utlis.JsonUtils.getDataJson<IMBeanGroupAuthority>(data.msg)
                if (dataJson != null) {
                    EventBusUtils.post(dataJson)
                    IMGroupManager.getInstance().updateGroupInfo(
                        groupId = dataJson.groupId,
                        managerAuthority = com.jallalia.utlis.JsonUtils.toJsonData(dataJson)
                    )
                }
                // Code 1 is reported whether or not msg parsed.
                onBack?.onResult(null, groupId, data.date, 1)
            }
            // Type 314 is a member mute carrying an IMBeanGroupMute in msg; it only acts when the
            // current user's id is in memberIds.
            WsDataGroup.CONTENT_TYPE_314 -> {//禁言
                val dataJson = com.jallalia.utlis.JsonUtils.getDataJson<IMBeanGroupMute>(data.msg)
                if (dataJson != null) {
                    if (dataJson.memberIds.contains(IMUserInfo.getInstance().userId)) {
                        // The sender's name is looked up so the mute notice can say who muted the
                        // current user.
                        IMGroupManager.getInstance().getGroupMemberNameWithOther(data.groupid?.toLong(), null, mutableListOf(data.senderid), object : IMDataCallBack<IMBeanName?> {
                            override fun onSuccess(nickName: IMBeanName?) {//当前用户被禁言通知
                                EventBusUtils.post(dataJson)
                                // The mute bean and EventMemberNoTalk are posted only after the
                                // lookup succeeds; a null name is sent as "".
                                EventBusUtils.post(EventMemberNoTalk(dataJson.muteIsOpen, dataJson.muteBeginTime, dataJson.muteTime, dataJson.groupId, IMUserInfo.getInstance().userId, nickName?.owner ?: ""))
                                onBack?.onResult(null, groupId, data.date, 1)
                            }

                            // A failed lookup posts nothing and only reports code 1, so the user
                            // is not told of the mute.
                            override fun onError(errCode: Int, errMsg: String) {
                                onBack?.onResult(null, groupId, data.date, 1)
                            }

                        })
                    } else {
                        onBack?.onResult(null, groupId, data.date, 1)
                    }
                } else {
                    onBack?.onResult(null, groupId, data.date, 1)
                }
            }
            // Type 315 toggles screenshot punishment; msg holds the new value as an integer
            // string.
            WsDataGroup.CONTENT_TYPE_315 -> {//群截图
                // A non-numeric msg gives null: no group update happens, and the texts below take
                // the "closed" form because null never equals true.
                val punishmentTime = data.msg.toIntOrNull()
                if (punishmentTime != null) {
                    val groupInfoById = IMGroupManager.getInstance().getGroupInfoById(groupId)
                    // When the group is not stored locally, code 1 is reported and no tip row is
                    // written.
                    if (groupInfoById == null) {
                        onBack?.onResult(null, groupId, data.date, 1)
                        return
                    }
                    val oldTime = groupInfoById.punishmentTime
                    val newTime = data.date
                    // The stored punishmentTime is compared with the packet date, and the
                    // punishment value is written only when the stored one is strictly smaller.
                    var needUpdate = oldTime < newTime
                    Mloger.d("[punishmentTime]$oldTime [date]$newTime [needUpdate]$needUpdate")
                    if (needUpdate) {
                        IMGroupManager.getInstance().updateGroupInfo(
                            groupId = groupId,
                            punishment = punishmentTime
                        )
                    }
                }

                // The current user as sender gets the "you" text; this path posts no
                // EventGroupPunish.
                if (IMUserInfo.getInstance().userId == data.senderid.toLong()) {
                    // The toBoolean extension on the parsed number picks between the open and
                    // close text.
                    val b = punishmentTime?.toBoolean() == true
                    var tips = if (b) {
                        string(R.string.im_you_open_group_punish_msg)
                    } else {
                        string(R.string.im_you_close_group_punish_msg)
                    }
                    dealScreenShotPunish(groupId, data, tips, onBack)
                    return
                } else {
                    val groupInfo = IMGroupManager.getInstance().getGroupInfoById(data.groupid?.toLong())
                    if (groupInfo != null) {
                        // The owner as sender gets the owner text, plus EventGroupPunish with the
                        // packet date.
                        if (data.senderid.toLong() == groupInfo.owner) {
                            val b = punishmentTime?.toBoolean() == true
                            var tips = if (b) {
                                string(R.string.im_owner_open_group_punish_msg)
                            } else {
                                string(R.string.im_owner_close_group_punish_msg)
                            }
                            dealScreenShotPunish(groupId, data, tips, onBack)
                            EventBusUtils.post(EventGroupPunish(groupId, data.date))
                            return
                        }
                    }

                    // Another member: the row names them (GreatGroupPunishCallback).
                    IMGroupManager.getInstance().getGroupMemberNameWithOther(data.groupid?.toLong(), null, mutableListOf(data.senderid), GreatGroupPunishCallback(data, this, groupId, onBack))
                }

            }
            // Types 316 and 317 store the server's text from msg as a system row as it arrives,
            // with no name lookup.
            WsDataGroup.CONTENT_TYPE_316,//添加禁转发员工
            WsDataGroup.CONTENT_TYPE_317 -> {//添加禁转发经理
                Mloger.d("316 ------------ ${data?.msg}")
                // sendId is the current user's id, or 0 when none is stored, not the packet
                // sender.
                val imBeanMessage = IMBeanMessage(
                    chatId = groupId,
                    msgId = data.msgId,
                    sendId = UserInfoUtils.getInstance().userId ?: 0,
                    sessionType = IMConversationType.Group,
                    content = SystemMsgUtils.getMsg(data?.msg ?: ""),
                    isMeSend = false,
                    elemType = IMElemType.System,
                    createTime = data.date,
                    sendStatus = SendStatus.sendSuss,
                    readStatus = 0
                )

                saveConversationRecord(data.groupid?.toLong() ?: 0, IMConversationType.Group, null, data.date)

                imBeanMessage.dbId = IMManagerExt.getInstance().messageManager.createMessage(imBeanMessage)
                // The bean is posted and reported before the 317-only steps below run.
                EventBusUtils.post(imBeanMessage)
                onBack?.onResult(imBeanMessage, groupId, data.date)
                // 317 also sets the group's destroy value to 0 and posts the destroy and
                // timer-clear events with 0 for this group.
                if (data.contentType == WsDataGroup.CONTENT_TYPE_317) {
                    IMGroupManager.getInstance().updateGroupInfo(
                        groupId = groupId,
                        destroy = 0,
                    )
                    EventBusUtils.post(EventGroupDestroy(groupId, IMConversationType.Group, 0))
                    EventBusUtils.post(EventChatTimerClear(groupId, 0))
                }
            }
            // Type 3010 changes nothing locally and only reports code 1.
            WsDataGroup.CONTENT_TYPE_3010 -> {
                onBack?.onResult(null, groupId, data.date, 1)
            }
            // Type 1000 carries JSON in msg whose sysType picks a setting and whose sysMsg is
            // itself a JSON string holding status; e.g. sysType of ShowInviteMessage with sysMsg
            // {"status":1} stores showInviteMessage = 1.
            WsDataGroup.CONTENT_TYPE_1000 -> {
                try {
                    val jsonObject = JSONObject(data.msg)
                    if (jsonObject.getInt("sysType") == IMSystemType.ShowGroupFuncMessage.type) {
                        val sysMsg = jsonObject.getString("sysMsg")
                        val status = JSONObject(sysMsg).getInt("status")
                        IMGroupManager.getInstance().updateGroupInfo(
                            groupId = groupId,
                            showGroupFuncMessage = status
                        )
                    }
                    // Both checks read sysType on their own, so one packet updates at most the one
                    // field whose type matches.
                    if (jsonObject.getInt("sysType") == IMSystemType.ShowInviteMessage.type) {
                        val sysMsg = jsonObject.getString("sysMsg")
                        val status = JSONObject(sysMsg).getInt("status")
                        IMGroupManager.getInstance().updateGroupInfo(
                            groupId = groupId,
                            showInviteMessage = status
                        )
                    }
                    onBack?.onResult(null, groupId, data.date, 1)
                } catch (e: Exception) {
                    e.printStackTrace()
                    onBack?.onResult(null, groupId, data.date, 1)
                }
            }
            else -> {//针对这些操作进行版本未读处理
                // Every other type reports code 1 without touching local data.
                onBack?.onResult(null, groupId, data.date, 1)
            }
        }
    }

    //被管理员设置禁言后处理状态
    internal fun dealShutUp(data: WsDataGroup, groupId: Long, tips: String, onBack: OnMsgBack?) {
        // The row is stored before the group status request. onBack gets the row only after that
        // request succeeds, then EventShutUp locks or frees an open chat's input (ShutUpCallback).
        val createIMBeanMessage = IMBeanMessage(
            chatId = data.groupid?.toLong() ?: 0,
            msgId = data.msgId,
            sendId = data.senderid.toLong(),
            sessionType = IMConversationType.Group,
            content = SystemMsgUtils.getMsg(tips),
            isMeSend = false,
            elemType = IMElemType.System,
            createTime = data.date,
            sendStatus = SendStatus.sendSuss,
            readStatus = 0
        )
        createIMBeanMessage.dbId = IMManagerExt.getInstance().messageManager.createMessage(createIMBeanMessage)
        // Asked from the main thread, where its reply runs too: getAndUpGroupStatus chains its callbacks after the send,
        // and from this socket thread a fast reply could come first and be dropped (no EventShutUp).
        mLaunch(mMain) { IMGroupManager.getInstance().getAndUpGroupStatus(data.groupid?.toLong() ?: 0, 3, data.contentType == WsDataGroup.CONTENT_TYPE_111, ShutUpCallback(onBack, createIMBeanMessage, groupId, data)) }
    }

    //截图消息提示
    internal fun dealScreenShotPunish(groupId: Long, data: WsDataGroup, msg: String, onBack: OnMsgBack?) {
        // The row text is the tip chosen by the caller and the sender is the packet sender, so it
        // reads as that member's action.
        val createIMBeanMessage = IMBeanMessage(
            chatId = groupId,
            msgId = data.msgId,
            sendId = data.senderid.toLong(),
            sessionType = IMConversationType.Group,
            content = SystemMsgUtils.getMsg(msg),
            isMeSend = false,
            elemType = IMElemType.System,
            createTime = data.date,
            sendStatus = SendStatus.sendSuss,
            readStatus = 0
        )

        // The conversation record is saved before the row is stored, then the bean is posted and
        // reported with the default code.
        saveConversationRecord(data.groupid?.toLong() ?: 0, IMConversationType.Group, null, data.date)

        createIMBeanMessage.dbId = IMManagerExt.getInstance().messageManager.createMessage(createIMBeanMessage)
        EventBusUtils.post(createIMBeanMessage)
        onBack?.onResult(createIMBeanMessage, groupId, data.date)
    }

    /**
     * 处理被踢群
     * @param base 消息数据
     */
    fun dealWithKickGroup(base: JsonElement?, isOffline: Boolean, onBack: OnMsgBack) {
        // Kick packets list the removed user ids as strings in idname.
        val group = JsonUtils.getSendGson().fromJson(base, WsDataGroup::class.java)
        //查询是否已经存在此消息
        val existMsgByServer = IMManagerExt.getInstance().messageManager.getMsgByServer(
            group.groupid?.toLong() ?: 0,
            IMConversationType.Group,
            group.msgId
        )
        // Same duplicate check as the other entry points: code 2 and stop.
        if (existMsgByServer != null){
            Mloger.e("消息重复,去重${group.msgId}")
            onBack.onResult(null, group?.groupid?.toLong() ?: 0, group.date, 2)
            return
        }

        // The current user is among the removed ids.
        if (group.idname != null && group.idname?.contains(IMUserInfo.getInstance().userId.toString())!!) {
            if (isOffline) {
                // Offline, the server's group info decides: code 0 is reported when it does not
                // show STATUS_OF_KILLED, or when the request fails; when it does show killed, this
                // callback reports nothing.
                GroupSocketApi.getGroupInfo(group.groupid?.toLong() ?: 0)
                    .setOnSuss { imBeanGroup: IMBeanGroup?, _: String ->
                        if (imBeanGroup?.killStatus != IMBeanGroup.STATUS_OF_KILLED) {
                            onBack.onResult(null, group?.groupid?.toLong() ?: 0, group.date, 0)
                        }
                    }
                    .setOnFail { code: Int, msg: String, _: JsonElement? -> onBack.onResult(null, group?.groupid?.toLong() ?: 0, group.date, 0) }
            } else {
                // Live, the notice that the user was removed is sent through
                // SystemNotificationAccount with the packet's msgId and date before code 0 is
                // reported.
                SystemNotificationAccount.sendKillGroup(group.groupid?.toLong() ?: 0, group.msgId, group.date) // 已被移除群聊
                onBack.onResult(null, group?.groupid?.toLong() ?: 0, group.date, 0)
            }
            // The group refresh runs right after the request or notice is started, without waiting
            // for either.
            updateGroupInfo(isOffline, group?.groupid?.toLong() ?: 0)
        } else {
            //非群主且非管理员时直接移除成员
            val groupInfoById = IMGroupManager.getInstance().getGroupInfoById(group.groupid?.toLong())
            // A user who is neither owner nor manager, in a group whose showInviteMessage is not
            // 1, skips the name lookup. An unstored group also lands here, because null owner,
            // null isManager and null showInviteMessage pass all three checks.
            if (groupInfoById?.owner != IMUserInfo.getInstance().userId
                && (groupInfoById?.isManager != true)
                && IMGroupManager.getInstance().getGroupInfoById(group.groupid?.toLong())?.showInviteMessage != 1
            ) {
                // Ids are joined with commas, e.g. ["5","7"] gives "5,7", for both the member
                // removal and the manager cache removal.
                IMGroupManager.getInstance().removeGroupMemberById(group.groupid?.toLong(), group.idname?.joinToString(","), group.date)
                IMGroupManager.getInstance().removeGroupManagerCache(group.groupid?.toLong(), group.idname?.joinToString(",") ?: "")
                // Code 1 is reported right after the local removal, then the group is refreshed
                // and the method returns.
                onBack.onResult(null, group?.groupid?.toLong() ?: 0, group.date, 1)
                updateGroupInfo(isOffline, group?.groupid?.toLong() ?: 0)
                return
            }
            // 有人被踢
            IMGroupManager.getInstance().getGroupMemberNameWithOther(groupId = group.groupid?.toLong(), ownerId = null,
                member = group.idname?.take(50)?.toMutableList(),object : IMDataCallBack<IMBeanName?> {
                    override fun onSuccess(name: IMBeanName?) {
                        // onResult is called before the members leave the cache and database, so
                        // the caller can run ahead of the removal.
                        onBack.onResult(null, group?.groupid?.toLong() ?: 0, group.date, 1)
                        //移除群聊缓存
                        IMGroupManager.getInstance()
                            .removeGroupMemberById(group.groupid?.toLong(), group.idname?.joinToString(","), group.date)
                        //保存数据库
                        IMGroupManager.getInstance().removeGroupManagerCache(group.groupid?.toLong(), group.idname?.joinToString(",") ?: "")
                    }

                    override fun onError(errCode: Int, errMsg: String) {
                        onBack.onResult(null, group?.groupid?.toLong() ?: 0, group.date, 1)
                        IMGroupManager.getInstance()
                            .removeGroupMemberById(group.groupid?.toLong(), group.idname?.joinToString(","), group.date)
                        IMGroupManager.getInstance().removeGroupManagerCache(group.groupid?.toLong(), group.idname?.joinToString(",") ?: "")
                    }
                })
            // Started right after the lookup request, so the group refresh can complete before the
            // members are removed.
            updateGroupInfo(isOffline, group?.groupid?.toLong() ?: 0)
        }
    }

    /**
     * Offline this does nothing. Live, once the group info fetch succeeds, its member counts are
     * stored (UpdateGroupInfoCallback), then EventMember with "" is posted.
     */
    private fun updateGroupInfo(isOffline: Boolean, groupId: Long) {
        // Offline pulls skip the refresh; live packets fetch the group.
        if (!isOffline) {
            IMGroupManager.getInstance().getGroupInfo(groupId, object : IMDataCallBack<IMBeanGroup?> {
                override fun onSuccess(data: IMBeanGroup?) {
                    // A null group skips storing its counts, but EventMember is still posted so
                    // listeners reload members.
                    data?.let { UpdateGroupInfoCallback(groupId).onSuccess(it) }
                    EventBusUtils.post(EventMember(groupId, ""))
                }

                // A failed fetch is ignored and posts no EventMember.
                override fun onError(errCode: Int, errMsg: String) {}
            })
        }
    }

    /**
     * Handles members being added to a group: dedup, a placeholder group row when needed, the
     * current user's own join, an optional join row, and then the member store and refresh.
     */
    fun dealWithNextAdd(base: JsonElement?, isOffline: Boolean, onBack: OnMsgBack) {
        val group = JsonUtils.getSendGson().fromJson(base, WsDataGroup::class.java)
        //查询是否已经存在此消息
        val existMsgByServer = IMManagerExt.getInstance().messageManager.getMsgByServer(
            group.groupid?.toLong() ?: 0,
            IMConversationType.Group,
            group.msgId
        )
        // A repeat of a stored msgId reports code 2 and stops before any member is added.
        if (existMsgByServer != null){
            Mloger.e("消息重复,去重${group.msgId}")
            onBack.onResult(null, group?.groupid?.toLong() ?: 0, group.date, 2)
            return
        }

        //保存群基本信息
        val groupInfoById = IMGroupManager.getInstance().getGroupInfoById(group.groupid?.toLong() ?: 0)
        // The placeholder is skipped only when the group is already stored, the current user sent
        // the packet and the type is 613; any other mix saves one.
        if (groupInfoById == null || group.senderid.toLong() != IMUserInfo.getInstance().userId || group.contentType != WsDataGroup.CONTENT_TYPE_613) {
            // killStatus is set from whether the current user is among the added ids, using the
            // toInt extension on that flag; peoplenum is the number of added ids and owner is the
            // sender.
            val containsSelf: Boolean = group.idname?.contains(IMUserInfo.getInstance().userId.toString()) ?: false
            IMGroupManager.getInstance().saveGroupByEmpty(
                IMBeanGroup(
                    id = group.groupid?.toLong() ?: 0,//群id
                    peoplenum = group.idname?.size,//群成员
                    owner = group.senderid.toLong(),//群主
                    createtime = group.date,//最近修改群聊时间
                    killStatus = containsSelf.toInt()
                )
            )
        }
        //邀请自己
        if (group.idname != null && group.idname?.contains(IMUserInfo.getInstance().userId.toString())!!) {
            // When the current user was added, the group's changeTime becomes the packet date and
            // EventKill(true) is posted before the group is fetched.
            IMGroupManager.getInstance().updateGroupInfo(
                groupId = group.groupid?.toLong() ?: 0,
                changeTime = group.date
            )
            //发送通知通知自己被添加进去
            EventBusUtils.post(EventKill(group.groupid?.toLong() ?: 0, true))
            // Both outcomes of this fetch are ignored here; the getGroupInfo call itself is what
            // matters.
            IMGroupManager.getInstance().getGroupInfo(group.groupid?.toLong() ?: 0, object : IMDataCallBack<IMBeanGroup?> {
                override fun onSuccess(group: IMBeanGroup?) {
                }

                override fun onError(errCode: Int, errMsg: String) {

                }
            })
        }
        Mloger.e("-------------------------" + group.idname)
        //是否被邀请
        val isInvite = IMGroupManager.getInstance().isGroupOwnerOrMangerToSelf(group.groupid?.toLong()) || (group.contentType == WsDataGroup.CONTENT_TYPE_613 && group?.senderid == IMUserInfo.getInstance().userId.toString())
        val idNameSelf = group.idname?.contains(IMUserInfo.getInstance().userId.toString()) ?: false
        // A lookup is done when the user can invite, was added, or showInviteMessage is 0. With
        // the names, DealWithNextAddCallback stores the join row (and the added user's welcome)
        // and reports it; a failed lookup reports 3. Other cases report 1. When the current user
        // was added, only the user's own id is looked up, otherwise up to 50 ids.
        if (isInvite || idNameSelf || (IMGroupManager.getInstance().getGroupInfoById(group.groupid?.toLong())?.showInviteMessage == 0)) {
            IMGroupManager.getInstance().getGroupMemberNameWithJoin(groupId = group.groupid?.toLong(), senderId = group.senderid.toLong(),
                member = if (idNameSelf) mutableListOf(IMUserInfo.getInstance().userId.toString()) else group.idname?.take(50)?.toMutableList(), DealWithNextAddCallback(onBack, group, this))
        } else {
            // This branch reports code 1 right away and stores no join row.
            onBack.onResult(null, group.groupid!!.toLong(), group.date, 1)
        }
        //保存数据库
        IMGroupManager.getInstance()
            .addGroupMember(group.groupid!!.toLong(), group.idname, group.date)
        // Members are stored and EventMember posted whether or not a lookup was started, so they
        // are usually saved before DealWithNextAddCallback runs.
        EventBusUtils.post(EventMember(group.groupid!!.toLong(), ""))
        updateGroupInfo(isOffline, group?.groupid?.toLong() ?: 0)
    }

    /**
     * Handles a member leaving: an optional super-group ownership row when the current user is the
     * packet's owner, then a quit row seen only by owners and managers, then member and owner
     * updates.
     */
    fun dealWithQuitGroup(base: JsonElement?, onBack: OnMsgBack) {
        val data = JsonUtils.getSendGson().fromJson(base, WsDataGroup::class.java)
        //查询是否已经存在此消息
        val existMsgByServer = IMManagerExt.getInstance().messageManager.getMsgByServer(
            data.groupid?.toLong() ?: 0,
            IMConversationType.Group,
            data.msgId
        )
        // Repeats report code 2 and stop before any member or owner change.
        if (existMsgByServer != null){
            Mloger.e("消息重复,去重${data.msgId}")
            onBack.onResult(null, data.groupid?.toLong() ?: 0, data.date, 2)
            return
        }

        // The packet's ownerid equal to the current user means ownership may have moved to them.
        if (data.ownerid.toLong() == IMUserInfo.getInstance().userId) {
            //有人被添加成为超级群群主
            val groupInfoById = IMGroupManager.getInstance().getGroupInfoById(data.groupid?.toLong() ?: 0)
            val value = groupInfoById?.owner ?: 0
            // When the stored owner already equals ownerid, this block is skipped, so a second
            // copy of the change does not add another row.
            if (value != data.ownerid.toLong()) {//查看下本地群主是否与转让群主相同 防止双方都收到 再次收到就不发送
                // Only super groups get the owner update, the event and the row here.
                if (groupInfoById?.isSuper() == true) {
                    IMGroupManager.getInstance().updateGroupInfo(
                        groupId = data.groupid?.toLong()!!,
                        ownerId = data.ownerid?.toLong()
                    )
                    EventBusUtils.post(EventUpdateOwner(data.groupid?.toLong(), data.ownerid?.toLong()))
                    //超级群
                    IMBeanMessage(
                        chatId = data.groupid?.toLong() ?: 0,
                        msgId = data.msgId,
                        sendId = data.senderid.toLong(),
                        sessionType = IMConversationType.Group,
                        content = SystemMsgUtils.getMsg(string(R.string.im_super_group_owner), IMSystemType.SuperGroupOwner),
                        isMeSend = false,
                        elemType = IMElemType.System,
                        createTime = data.date - 1,
                        sendStatus = SendStatus.sendSuss,
                        readStatus = 0
                    ).let {
                        it.dbId = IMManagerExt.getInstance().messageManager.createMessage(it)
                    }
                }

            }
        }
        //判断是否有管理员权限,如果没有则不接收此消息
        if (!IMGroupManager.getInstance().isGroupOwnerOrManger(data.groupid?.toLong(), IMUserInfo.getInstance().userId)) {
            Mloger.e("不是管理员,去除此消息")
            IMGroupManager.getInstance().removeGroupMemberById(data.groupid?.toLong(), data.senderid, data.date)
            IMGroupManager.getInstance().removeGroupManagerCache(data.groupid?.toLong(), data.senderid)
            onBack.onResult(null, data.groupid?.toLong() ?: 0, data.date, 1)
            return
        }
        // Owners and managers see a row naming the sender, after the name lookup; the row is saved
        // through MessageTask, whose callback sets the database id.
        IMGroupManager.getInstance().getGroupMemberNameWithOther(data.groupid?.toLong() ?: 0, data.senderid.toLong(), null, object : IMDataCallBack<IMBeanName> {
            override fun onSuccess(name: IMBeanName) {
                saveConversationRecord(data.groupid?.toLong() ?: 0, IMConversationType.Group, null, data.date)
                val messageSystem = IMBeanMessage(
                    chatId = data.groupid?.toLong() ?: 0,
                    msgId = data.msgId,
                    sendId = data.senderid.toLong(),
                    sessionType = IMConversationType.Group,
                    content = SystemMsgUtils.getMsg(Utils.getContext().getString(R.string.im_a_quit_group_chat, name.owner)),
                    isMeSend = false,
                    elemType = IMElemType.System,
                    createTime = data.date,
                    sendStatus = SendStatus.sendSuss,
                    readStatus = 0
                )
                MessageTask.getInstance().saveMsg(messageSystem, object : IMDataCallBack<Long> {
                    override fun onSuccess(result: Long) {
                        messageSystem.dbId = result
                        // The row is posted and reported with code 0 only after MessageTask has
                        // stored it; a failed save reports code 1 and posts nothing.
                        EventBusUtils.post(messageSystem)
                        onBack.onResult(messageSystem, data.groupid?.toLong() ?: 0, data.date, 0)
                    }

                    override fun onError(errCode: Int, errMsg: String) {
                        onBack.onResult(null, data.groupid?.toLong() ?: 0, data.date, 1)
                    }
                })
            }


            // A failed name lookup stores no row and reports code 1.
            override fun onError(errCode: Int, errMsg: String) {
                onBack.onResult(null, data.groupid?.toLong() ?: 0, data.date, 1)
            }
        })
        // These run right after the lookup starts, so the member is removed and the owner updated
        // even if the lookup later fails.
        IMGroupManager.getInstance().removeGroupMemberById(data.groupid?.toLong(), data.senderid, data.date)
        IMGroupManager.getInstance().removeGroupManagerCache(data.groupid?.toLong(), data.senderid)
        //更新群主
        IMGroupManager.getInstance().updateGroupInfo(
            groupId = data.groupid?.toLong()!!,
            ownerId = data.ownerid?.toLong()
        )
        // The stored owner takes the packet's ownerid, and EventUpdateOwner announces it.
        EventBusUtils.post(EventUpdateOwner(data?.groupid?.toLong(), data.ownerid?.toLong()))
    }

    /**
     * Stores a manager-list temp row from a group auth packet on the default dispatcher, then
     * stamps the group's change time; onBack is not called anywhere in this method.
     */
    fun dealWithGroupAuth(data: WsReceiveMsg<JsonElement>, onBack: OnMsgBack) {

        mLaunch(mDefault) {
            // msgMode is read as a JSON element from the packet's msg object; a missing msg or key
            // leaves it null.
            val mode = data.msg?.asJsonObject?.get("msgMode")
            // The same element is parsed a second time, through its string form, only to read
            // msgMemo.
            val msgMode = JsonHelper.parseJsonObject(mode.toString())
            val msgMemo = msgMode?.get("msgMemo")

            // The element is also mapped to IMBeanType with the send Gson to read administrator
            // and displayAuth, which are then turned into JSON objects for the temp row.
            val rotationMsgMode = JsonUtils.getSendGson().fromJson(mode, IMBeanType::class.java)

            // dbId and msgId start as null; dbId is filled from the insert below.
            val rotation = GroupManagerListTemp(
                groupId = data.groupid.toLong(),
                dbId = null,
                administrator = rotationMsgMode?.administrator?.toJsonObject(),
                displayAuth = rotationMsgMode?.displayAuth?.toJsonObject(),
                msgMemo = msgMemo as Int?,
                msgId = null
            )

            // The temp row is stored first, then the group gets a new change time.
            rotation.dbId = IMGroupManagerExt.getInstance().groupManagerTempManager.createMessage(rotation)

            //更新群信息
            IMGroupManager.getInstance().updateGroupInfo(
                groupId = data.groupid.toLong(),
                changeTime = TimeUtils.getServerMillis()
            )
        }

    }

}
