/*
 * Builds the summary and rich text for a notice that a red packet was received, for five packet
 * types taken from the system info's sysType. getSystemRed parses the packet JSON, and
 * getRedRecName turns an id into a display name. getRedTypeName supplies the tappable type label,
 * whose click opens a detail screen chosen by type. When isSelf() is true the text names the
 * packet's sender; otherwise it names the message's contactId.
 */
package com.jallalia.module.im.model.system

import android.content.Context
import android.text.TextUtils
import android.util.TypedValue

import com.blankj.utilcode.util.ActivityUtils
import com.jallalia.im.basic.bean.IMBeanMessage
import com.jallalia.im.basic.bean.SystemMsg
import com.jallalia.im.basic.enums.chat.IMConversationType
import com.jallalia.im.basic.enums.chat.IMSystemType
import com.jallalia.lib.im.IMFriendsManager
import com.jallalia.lib.im.IMGroupManager
import com.jallalia.lib.im.extend.basic_extend.getFriendName
import com.jallalia.lib.im.utils.JsonUtils
import com.jallalia.lib.red.WalletClientV2
import com.jallalia.lib.utlis.ToastUtil
import com.jallalia.lib.utlis.UserInfoUtils
import com.jallalia.lib.widget.BabushkaText
import com.jallalia.module.im.R
import com.jallalia.module.im.model.BaseSystemMessage
import com.jallalia.utlis.Utils
import com.tencent.mars.xlog.Mloger

/**
 * 系统消息:xxx领取了你的红包
 * 系统消息:你领取了xxx的红包
 */
class SystemRedMessage(message: IMBeanMessage) : BaseSystemMessage() {

    /**
     * Cached pixel size; stays 0 until the first render, then is read from SmallTextSize with a
     * fallback of 14.
     */
    private var textSize = 0

    init {
        this.message = message
    }


    /**
     * If the sender equals the current user, the own-packet string is used. Otherwise the sender's
     * name is filled in, or in the other branch the contact's name. JrRed uses inline templates
     * instead of resources for the named cases.
     */
    override fun getSummary(): String {
        val red = getSystemRed()
        Mloger.d("getSummary - ${systemInfo.sysType}")
        return if (isSelf()) {
            val summary = if (red?.senderId == UserInfoUtils.getInstance().userId) {
                val summary = Utils.getContext().getString(R.string.im_sys_msg_received_your_owner_red)
                summary
            } else {
                val summary = if (isMoRed()) {
                    "你领取了${getRedRecName(red?.senderId ?: 0L)}的红包"
                } else {
                    // When the packet fails to parse, the name lookup receives 0L.
                    Utils.getContext().getString(R.string.im_sys_msg_received_someone_red, getRedRecName(red?.senderId ?: 0L))
                }
                summary
            }
            summary
        } else {
            val summary = if (isMoRed()) {
                "${getRedRecName(message?.contactId ?: 0L)}领取了你的红包"
            } else {
                Utils.getContext().getString(R.string.im_sys_someone_receive_your_red, getRedRecName(message?.contactId ?: 0L))
            }
            summary
        }
    }

    override fun showMessageText(text: BabushkaText, context: Context) {
        if (textSize == 0) {
            val typedValue = TypedValue()
            val typedArray = context.obtainStyledAttributes(typedValue.data, intArrayOf(R.attr.SmallTextSize))
            textSize = typedArray.getDimensionPixelSize(0, 14)
            typedArray.recycle()
        }
        val red = getSystemRed()
        text.reset()
        // Each rebuild starts from reset, then adds the icon, then the who-received text, then the
        // type label.
        text.setIconRes(R.drawable.red_sys_tip)
        if (isSelf()) {
            if (red?.senderId == UserInfoUtils.getInstance().userId) {
                text.setAutoBabushaText(context.getString(R.string.im_you_receive_you_self), textSize, R.color.color_B3, false)
            } else {
                text.setAutoBabushaText(context.getString(R.string.im_you_receive_whose, getRedRecName(red?.senderId
                        ?: 0L)), textSize, R.color.color_B3, false)
            }
        } else {
            //xxx收到你的红包
            text.setAutoBabushaText(getRedRecName(message?.contactId ?: 0L), textSize, R.color.color_B3, R.color.transparent, false) {
            }
            text.setAutoBabushaText(context.getString(R.string.im_receive_your), textSize, R.color.color_B3, false)
        }
        // Tapping the type label routes by sysType. NewRed and unlisted types fall into the empty
        // else branch.
        text.setAutoBabushaText(getRedTypeName(), textSize, R.color.red_fb5858, R.color.transparent, false) {
            when (systemInfo.sysType) {
                IMSystemType.YunRed -> {
                    // Prefers the activity that hosts the view and falls back to the view's own
                    // context.
                    val act = Utils.getActivityFromView(text) ?: text.context
                    goYunRedInfo(act, red?.orderNo)
                }
                IMSystemType.PacketRedNew,
                IMSystemType.JrRed -> {
                    // Uses the top activity rather than the view's. The detail screen opens only
                    // when both the activity and the parsed packet exist.
                    val mContext = ActivityUtils.getTopActivity()
                    if (mContext != null && red != null) {
                        WalletClientV2.getInstance().openRedCoinDetail(mContext, red.orderNo, red.packetType)
                    }
                }
                IMSystemType.PacketRed -> {
                    val act = Utils.getActivityFromView(text) ?: text.context
                    goPacketRedInfo(act, red?.orderNo, red?.packetType)
                }
                else -> {
                }
            }
        }
        text.display()
    }

    /**
     * Accepts five sysType values. It returns null for any other type, for an empty sysMsg, or for
     * JSON that fails to parse, in which case the exception is printed.
     */
    fun getSystemRed(): SystemMsg.SystemRedCoin? {
        val systemInfo = systemInfo
        if (systemInfo.sysType == IMSystemType.NewRed ||
            systemInfo.sysType == IMSystemType.YunRed ||
            systemInfo.sysType == IMSystemType.PacketRed ||
            systemInfo.sysType == IMSystemType.PacketRedNew ||
            systemInfo.sysType == IMSystemType.JrRed) {
            val sysMsg = systemInfo.sysMsg
            if (!TextUtils.isEmpty(sysMsg)) {
                try {
                    return JsonUtils.getDefaultGson().fromJson(sysMsg, SystemMsg.SystemRedCoin::class.java)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
        return null
    }

    /**
     * For groups, returns the member's remark in this chat. Otherwise it returns the contact's
     * friend name, or an empty string when the contact or its name is missing.
     */
    private fun getRedRecName(contactId: Long): String {
        if (getType() == IMConversationType.Group) {
            return IMGroupManager.getInstance().getGroupMemberRemark(getChatId(), contactId)
        } else {
            val contactInfo = IMFriendsManager.getInstance().getContactInfo(contactId)
            if (contactInfo != null) {
                val friendName = contactInfo.getFriendName()
                if (friendName != null) {
                    return friendName
                }
            }
        }
        return ""
    }

    /**
     * Maps sysType to a fixed label, with PacketRed and PacketRedNew sharing one label. Unmatched
     * types give an empty string, so the tappable span is empty.
     */
    fun getRedTypeName(): String {
        return if (systemInfo.sysType == IMSystemType.NewRed) "支付宝红包"
        else if (systemInfo.sysType == IMSystemType.YunRed) "云红包"
        else if (systemInfo.sysType == IMSystemType.PacketRed || systemInfo.sysType == IMSystemType.PacketRedNew) "普通红包"
        else if (systemInfo.sysType == IMSystemType.JrRed) "红包"
        else ""
    }

    /**
     * Shows the exception toast and returns when the order number is null or empty.
     */
    private fun goYunRedInfo(context: Context, no: String?) {
        if (no.isNullOrEmpty()){
            ToastUtil.showShort(context.getString(R.string.im_red_exception))
            return
        }
    }

    private fun goPacketRedInfo(context: Context, no: String?,fixation:Int?) {
        if (no.isNullOrEmpty()){
            ToastUtil.showShort(context.getString(R.string.im_red_exception))
            return
        }
        val isGroup = getType() == IMConversationType.Group
    }

    private fun goPacketRedInfoNew(context: Context, no: String?,fixation:Int?,isMoRed:Boolean = false) {
        if (no.isNullOrEmpty()){
            ToastUtil.showShort(context.getString(R.string.im_red_exception))
            return
        }
    }

    /**
     * True only for JrRed; getSummary uses it to choose the inline wording.
     */
    fun isMoRed():Boolean{
        return systemInfo.sysType == IMSystemType.JrRed
    }
}
