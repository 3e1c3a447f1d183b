/*
 * Turns a friend's risk status into chat UI: a local system message carrying a warning, and a tip
 * text that is shown or hidden. Status 1 and 2 map to different strings, while a null friend or
 * any other status gives no message and hides the tip. Both methods and isRisk read the same
 * friendInfo, and isRisk is true only for status 1.
 */
package com.jallalia.module.im.utils

import android.widget.TextView

import com.jallalia.im.basic.bean.IMBeanFriend
import com.jallalia.im.basic.bean.IMBeanMessage
import com.jallalia.im.basic.bean.SystemMsg
import com.jallalia.im.basic.enums.chat.IMElemType
import com.jallalia.im.basic.enums.chat.IMSystemType
import com.jallalia.lib.extend.gone
import com.jallalia.lib.extend.visible
import com.jallalia.lib.im.utils.JsonUtils
import com.jallalia.lib.utlis.TimeUtils
import com.jallalia.module.im.R
import com.jallalia.module.im.model.BaseMessage
import com.jallalia.module.im.model.MessageFactory
import com.jallalia.utlis.Utils

/**
 * 好友 风险账号管理
 */
class FriendRiskManager(val friendInfo: IMBeanFriend?) {

    val isRisk: Boolean
        get() = friendInfo?.riskStatus == 1

    /**
     * Builds a system message from the warning text, serialized as JSON, marked as self and
     * stamped with server time, then converts it through MessageFactory; returns null when
     * friendInfo is null or the status is neither 1 nor 2.
     */
    fun getRiskSystemMessage(friendId: Long): BaseMessage? {
        if (friendInfo != null) {
            val text = when (friendInfo.riskStatus) {
                1 -> Utils.getContext().getString(R.string.im_account_danger_warn)
                2 -> Utils.getContext().getString(R.string.string_account_danger_tips)
                else -> ""
            }

            if (!text.isNullOrEmpty()) {
                val imBeanMessage = IMBeanMessage()
                val json = JsonUtils.getJsonStr(
                    SystemMsg.systemInfo(IMSystemType.Normal, text)
                )
                imBeanMessage.msg = json
                imBeanMessage.contentType = IMElemType.System
                imBeanMessage.isSelf = true
                imBeanMessage.createTime = TimeUtils.getServerMillis()

                val systemMsg: BaseMessage = MessageFactory.getMessage(imBeanMessage)
                return systemMsg
            }
        }
        return null
    }

    /**
     * Status 1 picks the friend or non-friend text, and status 2 reuses the danger string from the
     * status-2 system message.
     */
    fun riskTips(tv: TextView, isFriend: Boolean) {
        if (friendInfo?.riskStatus == 1) {
            tv.visible()
            tv.text = if (isFriend) {
                tv.context.getString(R.string.string_account_risk_tips_friend)
            } else {
                tv.context.getString(R.string.string_account_risk_tips_no_friend)
            }
        } else if (friendInfo?.riskStatus == 2) {
            tv.visible()
            tv.text = tv.context.getString(R.string.string_account_danger_tips)
        } else {
            tv.gone()
        }
    }

}
