/*
 * Renders group-join approval system messages. getSummary builds a sentence naming the member who
 * joined and how, and showMessageText appends a status link that opens the invite screen with this
 * message. The groupAuth property parses the comma-separated payload afresh on each read and is
 * non-null only for GroupAuth messages; getSummary uses it to choose the wording.
 */
package com.jallalia.module.im.model.system

import android.content.Context
import android.text.TextUtils

import com.jallalia.im.basic.bean.IMBeanMessage
import com.jallalia.im.basic.bean.SystemMsg
import com.jallalia.im.basic.enums.chat.IMSystemType
import com.jallalia.lib.im.IMFriendsManager
import com.jallalia.lib.im.IMGroupManager
import com.jallalia.lib.im.extend.basic_extend.getFriendName
import com.jallalia.lib.widget.BabushkaText
import com.jallalia.module.im.R
import com.jallalia.module.im.model.BaseSystemMessage
import com.jallalia.module.im.ui.group.GroupInviteActivity
import com.jallalia.utlis.Utils

import org.jetbrains.anko.internals.AnkoInternals

class GroupAuthMessage(message: IMBeanMessage) : BaseSystemMessage() {
    init {
        this.message = message
    }

    override fun getSummary(): String {
        return when (systemInfo.sysType) {
            // A missing message falls back to contact id 0 for the lookup.
            IMSystemType.GroupKeyAuth -> Utils.getContext().getString(
                R.string.im_join_group_chat_by_code,
                IMFriendsManager.getInstance().getContactInfo(message?.contactId ?: 0)
                    ?.getFriendName()
            )
            IMSystemType.GroupAuth -> {
                val groupAuth = groupAuth
                // A single listed id equal to the sender's contact id means they joined on their
                // own; e.g. payload "1001" from contact 1001 picks the QR code text, while
                // "1001,1002" picks the friend text with count 2.
                if (groupAuth != null && groupAuth.idNames?.size == 1 && groupAuth.idNames!![0] == message?.contactId.toString()) {
                    Utils.getContext().getString(
                        R.string.im_join_group_chat_bv_qr_code,
                        IMFriendsManager.getInstance().getContactInfo(message?.contactId ?: 0)
                            ?.getFriendName()
                    )

                } else {
                    Utils.getContext().getString(
                        R.string.im_join_group_chat_by_friend,
                        IMGroupManager.getInstance()
                            .getGroupMemberRemark(message?.chatId ?: 0, message?.contactId ?: 0),
                        "${groupAuth?.idNames?.size}"
                    )

                }
            }
            else -> {
                ""
            }
        }
    }

    override fun showMessageText(text: BabushkaText, context: Context) {
        val groupAuth = groupAuth
        text.reset()
        // reset clears pieces from earlier calls before the summary and status link are appended,
        // and display renders them together at the end.
        text.setAutoBabushaText(getSummary(), 12, R.color.gray_23242B)
        text.setAutoBabushaText(
            StringBuilder(" ").append(
                if (TextUtils.isEmpty(message?.extra)) Utils.getContext()
                    .getString(R.string.im_to_confirm) else
                    Utils.getContext()
                        .getString(R.string.im_confirmed)
            ).toString(), 12, R.color.blue_428, R.color.transparent
        ) {
            AnkoInternals.internalStartActivity(
                context,
                GroupInviteActivity::class.java,
                arrayOf("extraData" to message)
            )
        }

        text.display()
    }

    val groupAuth: SystemMsg.systemGroupAuth?
        get() {
            val info = systemInfo
            // The payload is split by commas only for GroupAuth, and every other type yields null.
            var groupAuth: SystemMsg.systemGroupAuth? = null
            if (info.sysType == IMSystemType.GroupAuth) {
                groupAuth = SystemMsg.systemGroupAuth(info.sysMsg.split(","))
            }
            return groupAuth
        }
}
