/*
 * Shows the notice that the user withdrew a message. While still within
 * RevokeMsgTimer.REVOKE_EDIT_MAX_TIME of the withdrawal, it also shows a link that asks the chat
 * screen to re-edit the message. The summary is a fixed string. The rich text depends on
 * getSystemRed parsing the revoke data, which supplies the withdrawal time and is sent in the
 * posted EventChatRevoke.
 */
package com.jallalia.module.im.model.system

import android.content.Context
import android.text.TextUtils
import android.util.TypedValue

import com.jallalia.im.basic.bean.IMBeanMessage
import com.jallalia.im.basic.bean.SystemMsg
import com.jallalia.im.basic.enums.chat.IMSystemType
import com.jallalia.lib.im.utils.JsonUtils
import com.jallalia.lib.utlis.EventBusUtils
import com.jallalia.lib.widget.BabushkaText
import com.jallalia.module.im.R
import com.jallalia.module.im.model.BaseSystemMessage
import com.jallalia.module.im.ui.chat.EventChatRevoke
import com.jallalia.module.im.ui.chat.utils.RevokeMsgTimer
import com.jallalia.utlis.TimeUtils
import com.jallalia.utlis.ToastUtil
import com.jallalia.utlis.Utils

/**
 * 系统消息:你撤回了一条消息
 */
class SystemRevokeMessage(message: IMBeanMessage) : BaseSystemMessage() {

    /**
     * Pixel size cached after the first render; 12 if the theme attribute is missing.
     */
    private var textSize = 0

    init {
        this.message = message
    }


    override fun getSummary(): String {
        return Utils.getContext().getString(R.string.im_you_withdrew_a_msg)
    }

    override fun showMessageText(text: BabushkaText, context: Context) {
        if (textSize == 0) {
            val typedValue = TypedValue()
            val typedArray = context.obtainStyledAttributes(typedValue.data, intArrayOf(R.attr.SSmallTextSize))
            textSize = typedArray.getDimensionPixelSize(0, 12)
            typedArray.recycle()
        }
        val red = getSystemRed()
        // Draws nothing if the revoke data is missing or fails to parse.
        if (red != null) {
            text.reset()
            text.setAutoBabushaText(context.getString(R.string.im_you_withdrew_a_msg), textSize, R.color.theme_sub_text_color, false)
            // Time elapsed since red.time, measured against server time, decides when the text is
            // built whether the link appears at all.
            if (TimeUtils.getServerMillis() - red.time < RevokeMsgTimer.REVOKE_EDIT_MAX_TIME) {
                text.setAutoBabushaText(" " + context.getString(R.string.im_re_edit), textSize, R.color.primary_color, R.color.transparent, false) {
                    // Checked again on tap because the text can stay on screen past the limit; in
                    // that case a toast replaces the event.
                    if (TimeUtils.getServerMillis() - red.time > RevokeMsgTimer.REVOKE_EDIT_MAX_TIME) {
                        ToastUtil.showLong(Utils.getContext().getString(R.string.im_edit_recall_msg_limit_desc))
                        return@setAutoBabushaText
                    } else {
                        // Sends the message's dbId (0 if message is null) together with the parsed
                        // revoke data.
                        EventBusUtils.post(EventChatRevoke(message?.dbId ?: 0L, red))
                    }
                }
            }
            text.display()
        }
    }


    /**
     * Parses only Revoke system messages with a non-empty sysMsg; any other case, or a parse
     * error, gives null.
     */
    fun getSystemRed(): SystemMsg.systemRevoke? {
        val systemInfo = systemInfo
        if (systemInfo.sysType == IMSystemType.Revoke) {
            val sysMsg = systemInfo.sysMsg
            if (!TextUtils.isEmpty(sysMsg)) {
                try {
                    return JsonUtils.getDefaultGson().fromJson(sysMsg, SystemMsg.systemRevoke::class.java)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
        return null
    }
}
