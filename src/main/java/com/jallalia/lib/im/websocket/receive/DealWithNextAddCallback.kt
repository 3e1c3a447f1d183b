/*
 * Turns the looked-up owner and member names for a group-join websocket event into a system
 * notice. On success it picks the notice text from the event's content type, id list and message
 * text, and stores the notice in the message database. It then updates the group conversation
 * record and passes the stored message to the optional callback. On error it reports no message,
 * with code 3.
 */
package com.jallalia.lib.im.websocket.receive

import com.blankj.utilcode.util.StringUtils
import com.jallalia.im.basic.bean.IMBeanMessage
import com.jallalia.im.basic.bean.IMBeanName
import com.jallalia.im.basic.enums.chat.IMConversationType
import com.jallalia.im.basic.enums.chat.IMElemType
import com.jallalia.im.basic.enums.chat.IMSystemType
import com.jallalia.im.basic.enums.status.SendStatus
import com.jallalia.lib.im.IMDataCallBack
import com.jallalia.lib.im.R
import com.jallalia.lib.im.dbsel.IMManagerExt
import com.jallalia.lib.im.utils.SystemMsgUtils
import com.jallalia.lib.im.websocket.model.WsDataGroup
import com.jallalia.lib.utlis.UserInfoUtils
import com.jallalia.lib.utlis.addLanguageSpacing
import com.jallalia.utlis.Utils
import com.tencent.mars.xlog.Mloger

/**
 * Built with one parsed group event; the IMBeanName passed to onSuccess supplies the owner and
 * member text placed into the notice.
 */
class DealWithNextAddCallback(
    private val onBack: MakeMsg.OnMsgBack?,
    private val data: WsDataGroup,
    private val resolveGroupMsg: ResolveGroupMsg
) : IMDataCallBack<IMBeanName> {
    override fun onSuccess(obj: IMBeanName) {
        Mloger.e(obj.toString())
        // When the member name equals the current user's nickname, or the current user joined by
        // themselves (the sender and the only id), a welcome notice is stored first, timestamped
        // data.date - 1 so it sorts just before the join notice below.
        val nickname = UserInfoUtils.getInstance().userInfo?.nickname
        // The idname test needs a list of exactly one id, equal to senderid; the welcome notice
        // reuses data.msgId, the same id the join notice below uses.
        if (obj.member == nickname || (data.idname == listOf(data.senderid) && data.senderid == UserInfoUtils.getInstance().userId.toString())) {
            // 当前用户自己入群时插入欢迎提示
            IMManagerExt.getInstance().messageManager.createMessage(
                IMBeanMessage(
                    0,
                    data.groupid?.toLong() ?: 0,
                    data.msgId,
                    UserInfoUtils.getInstance().userId ?: 0,
                    IMConversationType.Group,
                    SystemMsgUtils.getMsg(
                        Utils.getContext().getString(R.string.im_welcome_u_join_group, nickname)
                    ),
                    null,
                    false,

                    IMElemType.System,
                    data.date - 1,
                    SendStatus.sendSuss,
                    0,

                    msgChildType = IMElemType.ADD_OR_LEAVE_GROUP,
                )
            )
        }
        // The when below takes its first matching branch, so the order of cases decides the text
        // when several conditions hold at once.
        val createMsg = IMBeanMessage(
            0,
            data.groupid?.toLong() ?: 0,
            data.msgId,
            data.senderid.toLong(),
            IMConversationType.Group,
            SystemMsgUtils.getMsg(
                when {
                    // A 613 event whose sender is the current user shows the creation-success text
                    // and is stored with IMSystemType.GroupName; every other case uses
                    // IMSystemType.Normal.
                    data.contentType == WsDataGroup.CONTENT_TYPE_613 && UserInfoUtils.getInstance().userInfo?.id == data.senderid.toLong() -> {
                        StringUtils.getString(R.string.im_create_group_success)
                    }

                    // Checked before the keyword match, so a 3009 event whose text contains
                    // "password" still gets the search wording.
                    data.contentType == 3009 -> Utils.getContext()
                        .getString(R.string.im_someone_join_group_by_search, obj.owner)

                    // "password" is matched ignoring case, while the Chinese keyword is matched
                    // exactly.
                    data.contentType == 3008 || data.msg.contains("口令") || data.msg.contains(
                        "password", true
                    ) -> {
                        Utils.getContext().getString(R.string.im_someone_join_group_by_code, obj.owner)
                    }

                    // 3007 gets the scan-join wording, which the next branch also uses for a
                    // different case.
                    data.contentType == 3007 -> Utils.getContext()
                        .getString(R.string.im_someone_join_group_by_scan, obj.owner)

                    // Also scan wording: with idname ["42"] and senderid "42", the sender joined
                    // alone, so no inviter wording is used.
                    data.idname?.contains(data
                        .senderid) == true && data.idname?.size == 1 -> Utils
                        .getContext()
                        .getString(R.string.im_someone_join_group_by_scan, obj.owner)

                    else -> {
                        // A null id list counts as empty, so no member-count hint is added.
                        val listName: List<String> = data.idname ?: emptyList()
                        // Above 50 ids a count hint is appended to the member text, so 51 ids
                        // gives a hint with "51"; at 50 or fewer an empty string is passed.
                        Utils.getContext().getString(
                            R.string.im_a_invite_b_to_join_group, obj.owner, obj.member.addLanguageSpacing(
                                if (listName.size > 50) Utils.getContext().getString(
                                    R.string.im_a_group_member_hint, listName.size.toString()
                                ) else ""
                            )
                        )
                    }
                }, if (data.contentType == WsDataGroup.CONTENT_TYPE_613 && UserInfoUtils.getInstance().userInfo?.id == data.senderid.toLong()) IMSystemType.GroupName
                else IMSystemType.Normal
            ),
            null,
            false,
            IMElemType.System,

            data.date,
            SendStatus.sendSuss,
            0,
            msgChildType = IMElemType.ADD_OR_LEAVE_GROUP,
        )
        // The id returned by the insert is kept on the message before it is handed to the
        // callback.
        createMsg.dbId = IMManagerExt.getInstance().messageManager.createMessage(createMsg)
        // Runs after the insert, using the stored message's token and createTime for the group's
        // conversation entry.
        resolveGroupMsg.saveConversationRecord(
            data.groupid?.toLong() ?: 0, IMConversationType.Group, createMsg.token, createMsg.createTime
        )

        // A null createTime is reported as 0.
        onBack?.onResult(
            createMsg, createMsg.chatId, createMsg.createTime ?: 0
        )
    }

    /**
     * Reports the event's group id and date with code 3 and no message; nothing is stored.
     */
    override fun onError(errCode: Int, errMsg: String) {
        onBack?.onResult(null, data.groupid?.toLong() ?: 0, data.date, 3)
    }
}
