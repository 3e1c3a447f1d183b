/*
 * Renders a system message inviting the chat to turn on timed message clearing, as a one-line
 * summary and as multi-line rich text with accept and refuse links. Both paths re-parse the invite
 * from the stored system JSON through getSystemTimerClearInvite on every call. Only the text size
 * and the last click time persist on the instance.
 */
package com.jallalia.module.im.model.system

import android.content.Context
import android.text.TextUtils
import android.util.TypedValue

import com.jallalia.im.basic.bean.IMBeanMessage
import com.jallalia.im.basic.bean.SystemMsg
import com.jallalia.im.basic.enums.chat.IMSystemType
import com.jallalia.lib.im.utils.JsonUtils
import com.jallalia.lib.widget.BabushkaText
import com.jallalia.module.im.R
import com.jallalia.module.im.model.BaseSystemMessage
import com.jallalia.module.im.utils.TimerClearUtils
import com.jallalia.utlis.TimeUtils
import com.jallalia.utlis.Utils

class SystemInviteMessage(message: IMBeanMessage) : BaseSystemMessage() {

    /**
     * Pixel size; 0 means not yet read, and showMessageText fills it once from the theme
     * attribute, falling back to 12.
     */
    private var textSize = 0
    /**
     * Server time of the last accepted tap on either link. Both links share it, so a tap on one
     * also blocks the other for 5000 ms.
     */
    var clickTime = 0L

    init {
        // Stores the bean in the inherited field; the click handlers below dereference it with !!,
        // relying on this assignment.
        this.message = message
    }

    /**
     * A time of exactly 1 picks the immediate wording. Any other value, e.g. 30, is passed as 30L
     * to TimeUtils.getDestroyStr and formatted into the later wording. Gives an empty string when
     * the invite cannot be parsed.
     */
    override fun getSummary(): String {
        val inviteMsg = getSystemTimerClearInvite()
        return if (inviteMsg != null) {
            if (inviteMsg.time == 1) {
                Utils.getContext().getString(R.string.im_msg_clean_immediatly_tip)
            } else {
                Utils.getContext().getString(R.string.im_msg_clean_latter_tip, TimeUtils.getDestroyStr(inviteMsg.time.toLong()))
            }
        } else {
            ""
        }
    }

    override fun showMessageText(text: BabushkaText, context: Context) {
        if (textSize == 0) {
            val typedValue = TypedValue()
            val typedArray = context.obtainStyledAttributes(typedValue.data, intArrayOf(R.attr.SSmallTextSize))
            textSize = typedArray.getDimensionPixelSize(0, 12)
            typedArray.recycle()
        }
        val inviteMsg = getSystemTimerClearInvite()
        if (inviteMsg != null) {
            text.reset()
            showText(text, inviteMsg)
            text.display()
        }
    }


    /**
     * Appends four lines in order: the enabled notice with its icon, the read-clear delay, the
     * sync notice, then a status line chosen by inviteMsg.status.
     */
    private fun showText(text: BabushkaText, inviteMsg: SystemMsg.TimerClearInvite) {
        text.reset()
        val msgOpenMsg = Utils.getContext().getString(R.string.im_msg_turned_on_msg_clean)
        val openStr = "$msgOpenMsg\n"
        text.setAutoBabushaText(openStr, textSize, R.color.theme_sub_text_color, false)
        text.setBabushaTextIcon(R.drawable.icon_system_destroy_msg, msgOpenMsg.length - 2)

        // Same rule as getSummary. The fallback of 1 is used only if the fresh parse inside this
        // expression returns null.
        val readStr = Utils.getContext().getString(R.string.im_set_read_msg) + " " + if (inviteMsg.time == 1) {
            Utils.getContext().getString(R.string.im_msg_clean_immediatly_tip1)
        } else {
            Utils.getContext().getString(R.string.im_msg_clean_later_tip2, TimeUtils.getDestroyStr((getSystemTimerClearInvite()?.time
                    ?: 1).toLong()))
        }
        text.setAutoBabushaText("$readStr\n", textSize, R.color.theme_sub_text_color, false)

        val syncMsg = Utils.getContext()
                .getString(R.string.im_sync_msg_clean_tip) + "\n"
        text.setAutoBabushaText(syncMsg, textSize, R.color.theme_sub_text_color, false)

        // status: 0 waiting for a choice, 1 agreed, 2 rejected
        when (inviteMsg.status) {
            // Status 0 adds two tappable spans separated by a plain " | ".
            0 -> {
                text.setAutoBabushaText(text.context.getString(R.string.im_immediately_open) + " ", textSize, R.color.theme_btn_color, R.color.transparent, false) {
                    val now = TimeUtils.getServerMillis()
                    // Example: a tap at 10000 ms sets clickTime, a tap at 13000 is 3000 ms later
                    // and is ignored, and a tap at 15500 passes.
                    if (now - clickTime < 5000L) {
                        return@setAutoBabushaText
                    } else {
                        clickTime = now
                    }
                    TimerClearUtils.getInstance().destroyChoice(inviteMsg.invite_id, inviteMsg.time, message!!.chatId, message!!.type)
                }
                text.setAutoBabushaText(" | ", textSize, R.color.theme_btn_color, false)
                text.setAutoBabushaText(" " + Utils.getContext().getString(R.string.im_not_open), textSize, R.color.theme_btn_color, R.color.transparent, false) {
                    val now = TimeUtils.getServerMillis()
                    if (now - clickTime < 5000L) {
                        return@setAutoBabushaText
                    } else {
                        clickTime = now
                    }
                    TimerClearUtils.getInstance().destroyRefuse(message!!.chatId, message!!.type)
                }
            }
            // Statuses 1 and 2 add a plain label; any other status adds no status line.
            1 -> {
                text.setAutoBabushaText(Utils.getContext().getString(R.string.im_agree), textSize, R.color.theme_sub_text_color, false)
            }
            2 -> {
                text.setAutoBabushaText(Utils.getContext().getString(R.string.im_rejected), textSize, R.color.theme_sub_text_color, false)
            }
        }
        text.display()
    }

    /**
     * Returns the parsed invite only when sysType is TimerClearInvite and sysMsg is non-empty. A
     * parse exception is printed and null is returned, as in the other cases.
     */
    fun getSystemTimerClearInvite(): SystemMsg.TimerClearInvite? {
        val systemInfo = systemInfo
        if (systemInfo.sysType == IMSystemType.TimerClearInvite) {
            val sysMsg = systemInfo.sysMsg
            if (!TextUtils.isEmpty(sysMsg)) {
                try {
                    return JsonUtils.getDefaultGson().fromJson(sysMsg, SystemMsg.TimerClearInvite::class.java)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
        return null
    }
}
