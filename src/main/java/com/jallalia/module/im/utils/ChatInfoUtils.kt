/*
 * Collects chat helpers in one singleton object. It holds the open conversation's id and type in
 * mutable fields, loads group avatars into image views, turns timer values into display strings
 * and maps file extensions to icons. Methods that produce messages follow one path: build an
 * IMBeanMessage, store it through IMManagerExt's message manager to get its dbId, then post it on
 * EventBusUtils. sendRedNor compares a message's chatId and type with the identity and type
 * fields, so a refresh event is posted only if those fields describe the open chat.
 */
package com.jallalia.module.im.utils

import android.app.Activity
import android.content.Context
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.galrania.mutiimgloader.qq.QqMerge
import com.galrania.mutiimgloader.util.JImageLoader
import com.blankj.utilcode.util.SpanUtils
import com.blankj.utilcode.util.StringUtils
import com.google.gson.Gson
import com.jallalia.im.basic.bean.IMBeanGroup
import com.jallalia.im.basic.bean.IMBeanMessage
import com.jallalia.im.basic.bean.MsgRedPacket
import com.jallalia.im.basic.bean.SystemMsg
import com.jallalia.im.basic.enums.chat.IMConversationType
import com.jallalia.im.basic.enums.chat.IMElemType
import com.jallalia.im.basic.enums.chat.IMSystemType
import com.jallalia.im.basic.enums.status.SendStatus
import com.jallalia.im.basic.event.EventChatRefresh
import com.jallalia.lib.extend.show
import com.jallalia.lib.extend.toInt
import com.jallalia.lib.framework.extend.mDefault
import com.jallalia.lib.framework.extend.mLaunchJob
import com.jallalia.lib.im.IMGroupManager
import com.jallalia.lib.im.dbsel.IMManagerExt
import com.jallalia.lib.im.websocket.send.ChatMsgSendProxy
import com.jallalia.lib.imageload.ImageLoader
import com.jallalia.lib.red.bean.BeanRedStatusInfo
import com.jallalia.lib.utlis.EventBusUtils
import com.jallalia.lib.utlis.UserInfoUtils
import com.jallalia.lib.widget.dialog.ConfirmDialog
import com.jallalia.module.im.R
import com.jallalia.module.im.model.SystemMessage
import com.jallalia.utlis.JsonUtils
import com.jallalia.utlis.TimeUtils
import com.jallalia.utlis.Utils
import com.tencent.mars.xlog.Mloger

object ChatInfoUtils {
    //所有消息发送操作,都用如下时间(时间毫秒差值用)
    var SEND_TIME_NORMAL = 0L   //普通     意外着正常发送时间----------------
    var SEND_TIME_STAMP = 0L  //戳一戳消息--------------------------

    /**
     * 当前是否处于聊天界面
     */
    @Deprecated("废弃,使用lib-im的方法,可保证底层都可以使用到",replaceWith = ReplaceWith("IMConfig.ISCHAT",("com.jallalia.lib.im.IMConfig")))
    /**
     * Renaming the getter keeps it from clashing on the JVM with the explicit isChatActivity()
     * function below, which has the same signature; identity and type use the same rename for the
     * same reason.
     */
    @get:JvmName("isChatActivityValue")
    var isChatActivity = false
    @Deprecated("废弃,使用lib-im的方法,可保证底层都可以使用到",replaceWith = ReplaceWith("IMConfig.CHATID", ("com.jallalia.lib.im.IMConfig")))
    @get:JvmName("identity")
    var identity: Long? = 0 //当前对话聊天ID号-群ID or 个人ID
    @Deprecated("废弃,使用lib-im的方法,可保证底层都可以使用到",replaceWith = ReplaceWith("IMConfig.TYPE", ("com.jallalia.lib.im.IMConfig")))
    var type: IMConversationType = IMConversationType.NONE
        @JvmName("type") get
        set(value) {
            Mloger.e("---------type------$value")
            field = value
        }

    /**
     * These functions return the same fields as the renamed getters, so Java callers keep the
     * usual getter names.
     */
    fun isChatActivity() = isChatActivity
    fun getIdentity() = identity
    fun getType() = type

    //////////////////////////////////////////////////////////
    //云红包
    var CHAT_ID_YUN_RED: Long? = 0 //当前对话聊天ID号-群ID or 个人ID 个人的是 userID
    var CHAT_TYPE_YUN_RED: IMConversationType = IMConversationType.NONE

    /**
     * Merges at most the first four URLs into one image with the QqMerge layout; an empty list
     * leaves the view unchanged.
     */
    private fun loadJIcon(iv: ImageView, data: List<String>, placeholder: String) {
        if (data.isNotEmpty()) {
            JImageLoader(iv.context)
                .displayImages(data.take(4), iv, placeholder, QqMerge())
        }
    }

    /**
     * Uses the passed group, else the stored group from IMGroupManager; when neither has a
     * non-empty groupicon, the default group head is set without calling ImageLoader.
     */
    fun loadGroupIcon(
        iv: ImageView,
        groupId: Long,
        array: Array<String>? = null,
        icon: String? = null,
        group: IMBeanGroup? = null,
        rounded: Int = 4
    ) {
        // The tag is set before any early return, so every call leaves the group id on the view
        // under R.id.imgId.
        iv.setTag(R.id.imgId, groupId)
        var groupModel = group
        if (groupModel == null) {
            groupModel = IMGroupManager.getInstance().getGroupDB(groupId)
        }

        if (groupModel != null) {
            val head = groupModel.groupicon
            if (!head.isNullOrEmpty()) {
                ImageLoader.loadAvatar(
                    groupModel.groupicon,
                    iv,
                    rounded = rounded,
                    integer = R.drawable.default_group_head,
                    error = R.drawable.default_head_error
                )
                // Returning here keeps the default-head line below from overwriting the avatar
                // request.
                return
            }
        }
        iv.setImageResource(R.drawable.default_group_head)
    }

    /**
     * Unlike loadGroupIcon, this always calls loadAvatar and passes an empty url when no group or
     * icon is found, leaving the placeholder to ImageLoader.
     */
    fun loadGroupIconV2(
        iv: ImageView,
        groupId: Long,
        groupInfo: IMBeanGroup? = null
    ) {
        iv.run {
            setTag(R.id.imgId, groupId)
            setImageResource(0)  //先把原本的头像置空
        }
        var groupModel = groupInfo
        if (groupModel == null) {
            groupModel = IMGroupManager.getInstance().getGroupDB(groupId)
        }

        val icon = groupModel?.groupicon ?: ""
        ImageLoader.loadAvatar(
            url = icon,
            iv,
            integer = R.drawable.default_group_head,
        )
    }

    fun showVipIcon(
        nameView: View,
        tagView: TextView,
        isVip: Boolean?,
        experience: String?,
        type: Int? = null
    ) {
    }

    fun showSuperIcon(text: TextView, isSuper: Boolean?, isKnowledge: Boolean = false) {
        text.setCompoundDrawablesWithIntrinsicBounds(
            0,
            0,
            0,
            0
        )

    }

    fun showSuperIcon(spanUtils: SpanUtils, isSuper: Boolean?, isKnowledge: Boolean = false) {
        spanUtils.create()

    }

    /**
     * setCompoundDrawablesWithIntrinsicBounds takes left, top, right, bottom, so the badge goes on
     * the right only when isOffic is true; false or null clears all four drawables.
     */
    fun showOfficialIcon(text: TextView, isOffic: Boolean?) {
        text.setCompoundDrawablesWithIntrinsicBounds(
            0,
            0,
            if (isOffic == true) R.drawable.icon_official else 0,
            0
        )
    }

    /**
     * 展示系统消息
     * @param chatId 当前表示 chatId
     * @param type 会话类型
     */
    fun showSystemMsg(
        chatId: Long,
        type: IMConversationType,
        msg: String,
        sysType: IMSystemType
    ) {
        // Builds a self-sent, successfully sent message with readStatus 0 in the given chat,
        // stores it, moves the conversation's send time to its createTime, then posts it.
        val systemModel = SystemMessage(msg, sysType)
        val message = systemModel.message
        message?.chatId = chatId
        // The !! throws if UserInfoUtils has no user id.
        message?.contactId = UserInfoUtils.getInstance().getUserId()!!
        message?.isSelf = true
        message?.sendStatus = SendStatus.sendSuss
        message?.readStatus = 0
        message?.type = type
        if (message != null) {
            message.dbId = IMManagerExt.getInstance().getMessageManager().createMessage(message)
        }
        // The conversation update comes after the insert, so it uses the createTime of the stored
        // message.
        IMManagerExt.getInstance().getConversationManager()
            .updateConversionByChatId(chatId, type, msgSendTime = message!!.createTime)
        EventBusUtils.post(message)
    }


    /**
     * 阅后即焚默认值设置
     */
    fun setClearTimer(msg: IMBeanMessage?, chatId: Long? = null, type:IMConversationType? = null) {
        // With a safe-call assignment, a null msg means getChatDestroy is not called at all.
        msg?.destroy =
            IMManagerExt.getInstance().getChatDestroy(chatId, type)
    }

    /**
     * 阅后即焚时间
     */
    fun getChatDestroyTimer(t: Int?): String {
        // Example: null or 0 gives the closed label, 1 gives the clear-immediately label, and 30
        // is passed to TimeUtils.getDestroyStr(30).
        val string = when (t) {
            null, 0 -> {
                Utils.getContext().getString(R.string.im_close)
            }
            1 -> {
                Utils.getContext().getString(R.string.im_msg_clean_immediatly)
            }
            else -> {
                TimeUtils.getDestroyStr(t)
            }
        }
        return string
    }

    /**
     * 消息发送间隔
     */
    fun getMessageIntervalTimer(t: Int?): String {
        // Only null and 0 mean no limit; unlike getChatDestroyTimer, 1 has no special label and
        // goes to getDestroyStr.
        return if (t == null || t == 0) {
            StringUtils.getString(R.string.im_no_limit)
        } else {
            TimeUtils.getDestroyStr(t)
        }
    }

    /**
     * 聊天清理时间
     */
    fun getChatClearTimer(b: Boolean?, time: Int?): String {
        // A false or null flag, or a null time, gives the closed label; with the flag true, a time
        // of 0 still goes to getDestroyStr.
        return if (b == null || !b || time == null) {
            Utils.getContext().getString(R.string.im_close)
        } else {
            TimeUtils.getDestroyStr(time)
        }
    }

    /**
     * 是否现在就清理
     */
    fun isChatDestroyDown(t: Int?): Boolean {
        // Returns false only for null and 1; 0 and every other value return true.
        if (t == null || t == 1) {
            return false
        }
        return true
    }

    /**
     * 获取文件类型图片
     */
    fun getFileTypeImg(extension: String): Int {
        // Matching is exact and case-sensitive on the bare extension, so "PDF", ".pdf" or "jpeg"
        // get the unknown icon.
        return when (extension) {
            "doc", "docx" -> {
                R.drawable.msg_file_icon_word
            }
            "xls", "xlsx" -> {
                R.drawable.msg_file_icon_excel
            }
            "ppt", "pptx" -> {
                R.drawable.msg_file_icon_ppt
            }
            "pdf" -> {
                R.drawable.msg_file_icon_pdf
            }
            "txt" -> {
                R.drawable.msg_file_icon_txt
            }
            "mp3", "wav", "aac", "ogg" -> {
                R.drawable.msg_file_icon_voice
            }
            "jpg", "png" -> {
                R.drawable.msg_file_icon_photo
            }
            else -> {
                R.drawable.msg_file_icon_unknown
            }
        }
    }

    /**
     * 根据红包状态更新对应的红包消息
     */
    fun makeRedReceiveMsg(it: BeanRedStatusInfo) {
        // Only group and single conversations are handled; any other type returns without doing
        // anything.
        if (it.type == IMConversationType.Group.type || it.type == IMConversationType.Single.type) {
            // Group red-packet messages are found by groupId, single-chat ones by senderId.
            val identity =
                if (it.type == IMConversationType.Group.type) it.groupId else it.senderId
            // Takes the first stored CoinsRedNew message with this redNo; when none is found,
            // nothing is changed.
            val getMsg = IMManagerExt.getInstance().getMessageManager()
                .getRedMsgData(identity, it.type, IMElemType.CoinsRedNew.type, it.redNo).firstOrNull()

            Mloger.d("政务互联红包： $getMsg")


            if (getMsg != null) {
                val json = getMsg.msg
                // Empty or unparsable JSON returns below without touching the stored message.
                val msgContent: MsgRedPacket? = if (TextUtils.isEmpty(json)) {
                    null
                } else {
                    try {
                        Gson().fromJson(json, MsgRedPacket::class.java)
                    } catch (e: Exception) {
                        e.printStackTrace()
                        null
                    }
                }
                if (msgContent == null) {
                    Mloger.e("政务互联红包：MsgRedPacket is null")
                    return
                }

                // Statuses 1, 2 and 3 copy the status and hadGrabRp into the packet and save it;
                // any other status leaves the message as it is.
                when (it.status) {
                    1 -> {

                        msgContent.status = 1
                        msgContent.receiverStatus = it.hadGrabRp
                        sendRedNor(getMsg, msgContent)
                    }

                    2 -> {
                        msgContent.status = 2
                        msgContent.receiverStatus = it.hadGrabRp
                        sendRedNor(getMsg, msgContent)
                    }

                    3 -> {
                        msgContent.status = it.status
                        msgContent.receiverStatus = it.hadGrabRp
                        sendRedNor(getMsg, msgContent)
                    }
                }
            }
        }
    }

    private fun sendRedNor(msg: IMBeanMessage, red: MsgRedPacket) {
        Mloger.e("政务互联红包 $red")
        // The packet is serialized back into msg.msg and only that column is updated by dbId.
        msg.msg = JsonUtils.toJsonData(red)
        IMManagerExt.getInstance().getMessageManager().updateMessageInfo(
            msg.dbId,
            msg = msg.msg
        )
        // Relies on the identity and type fields: if they are not set for the open chat, the row
        // is updated but no refresh event is posted.
        if (msg.chatId == identity && msg.type == type) {
            EventBusUtils.post(EventChatRefresh(msg.dbId))
        }

    }

    /**
     *  阿里红包  系统消息提醒
     */
    fun updateAliPayRedHas(message: IMBeanMessage, status: BeanRedStatusInfo) {
        Mloger.d("updateAliPayRedHas:$message\nstatus:$status")
        (status.hasLeft == 0).toInt()
        val json = message.msg
        val packetAliPay: MsgRedPacket? = if (TextUtils.isEmpty(json)) {
            null
        } else {
            try {
                Gson().fromJson(json, MsgRedPacket::class.java)
            } catch (e: Exception) {
                e.printStackTrace()
                null
            }
        }

        mLaunchJob(mDefault) {

            // The payload comes from the original message's serverId and the status info's red
            // number, packet type, status and party ids.
            val coin = SystemMsg.SystemRedCoin(
                message.serverId,
                status.redNo,
                status.packetType,
                status.status,
                senderId = status.senderId,
                receiverId = status.receiverId,
                groupId = status.groupId
            )

            val model = SystemMessage(coin, IMSystemType.JrRed)

            // Unlike showSystemMsg, isSelf is not set and the conversation's send time is not
            // updated here.
            val msgbean = model.message
            msgbean?.chatId = message.chatId
            msgbean?.type = message.type
            msgbean?.contactId = UserInfoUtils.getInstance().getUserId()!!
            msgbean?.sendStatus = SendStatus.sendSuss
            msgbean?.readStatus = 0

            if (msgbean != null) {
                msgbean.dbId = IMManagerExt.getInstance().getMessageManager().createMessage(msgbean)
            }
            // The message is posted locally after it gets its dbId, then handed to
            // ChatMsgSendProxy.sendPlump.
            EventBusUtils.post(msgbean!!)
            ChatMsgSendProxy.getInstance().sendPlump(msgbean)
        }
    }

    //被踢出/解散群聊
    fun showKillGroupDialog(context: Context, mIdentify: Long?) {
        // Touching outside cannot close the dialog; confirming deletes the group locally, using 0
        // when the id is null, and finishes the context if it is an Activity.
        ConfirmDialog()
            .setTitle(context.getString(R.string.im_removed_from_group_by_onwer_or_manager))
            .setConfirm(context.getString(R.string.im_i_got_it))
            .setConfirmListener {
                IMGroupManager.getInstance().delGroupById(mIdentify?:0L)
                if (context is Activity) {
                    context.finish()
                }
            }
            .setOutCancel(false)
            .show(context)
    }


    /**
     * 获取未读数 包括客服消息
     */
    fun getUnReadNum(unReadCount: Int, unReadCountCustomer: Int): Int {
        // Examples: (-1, 0) gives 1, (3, 2) gives 5, (-1, 4) gives 4; a negative unReadCount is
        // dropped instead of subtracted.
        return if (unReadCount < 0 && unReadCountCustomer == 0) {
            1
        } else if (unReadCount >= 0) {
            unReadCount + unReadCountCustomer
        } else {
            unReadCountCustomer
        }
    }
}
