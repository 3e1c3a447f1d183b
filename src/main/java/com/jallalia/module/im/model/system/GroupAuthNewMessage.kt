/*
 * Builds the chat-list summary and the clickable message text for a group-join system notice whose
 * details arrive as JSON in systemInfo.sysMsg. getGroupAuth decodes that JSON, getSummary turns
 * its join_type into a localized sentence, and showMessageText adds a status label that opens
 * GroupInviteActivity with the whole message. getSummary and showMessageText decode the JSON again
 * on each call, and nothing is cached between calls.
 */
package com.jallalia.module.im.model.system

import android.content.Context
import android.text.TextUtils
import com.jallalia.im.basic.bean.SystemMsg
import com.jallalia.im.basic.enums.chat.IMSystemType
import com.jallalia.lib.im.IMFriendsManager
import com.jallalia.lib.im.IMGroupManager
import com.jallalia.lib.im.extend.basic_extend.getFriendName
import com.jallalia.lib.im.utils.JsonUtils
import com.jallalia.lib.widget.BabushkaText
import com.jallalia.module.im.R
import com.jallalia.module.im.model.BaseSystemMessage
import com.jallalia.module.im.ui.group.GroupInviteActivity
import com.jallalia.im.basic.bean.IMBeanMessage
import com.jallalia.utlis.Utils
import com.tencent.mars.xlog.Mloger
import org.jetbrains.anko.startActivity

/*群打开好友验证，好友申请入群*/
class GroupAuthNewMessage(message: IMBeanMessage) : BaseSystemMessage() {
    
    /**
     * The base class holds this message, and chatId, contactId and extra are read from it below.
     */
    init {
        this.message = message
    }
    
    override fun getSummary(): String {
        val groupAuth = getGroupAuth()
        // join_type picks the wording. 0 fills in the sender's group member remark for chatId and
        // contactId plus the number of user_ids. 2, 4 and 7 fill in the contact's friend name. 6,
        // any other value or a null groupAuth give an empty summary. A null message falls back to
        // id 0.
        var summary = when (groupAuth?.join_type) {
            0 -> Utils.getContext().getString(R.string.im_join_group_chat_by_friend,
                    IMGroupManager.getInstance().getGroupMemberRemark(
                            message?.chatId ?: 0, message?.contactId ?: 0),
                    groupAuth?.user_ids?.size.toString())
            2 -> Utils.getContext().getString(
                    R.string.im_join_group_chat_bv_qr_code,
                    IMFriendsManager.getInstance().getContactInfo(message?.contactId ?: 0)?.getFriendName())
            4 -> Utils.getContext().getString(R.string.im_join_group_chat_by_code,
                    IMFriendsManager.getInstance().getContactInfo(message?.contactId ?: 0)?.getFriendName())
            6 -> ""
            7 -> Utils.getContext().getString(R.string.im_join_group_chat_by_search,
                    IMFriendsManager.getInstance().getContactInfo(message?.contactId ?: 0)?.getFriendName())
            else -> ""
        }
        
        return summary
    }
    
    override fun showMessageText(text: BabushkaText, context: Context) {
        val groupAuth = getGroupAuth()
        text.reset()
        text.setAutoBabushaText(getSummary(), 12, R.color.theme_sub_text_color)
        // The label depends only on message.extra: null or empty shows the to-confirm string, and
        // anything else shows the confirmed string. The lambda below is the click handler for this
        // span.
        text.setAutoBabushaText(" " + Utils.getContext().getString(if (TextUtils.isEmpty(message?.extra)) {
                    R.string.im_to_confirm
                } else {
                    R.string.im_confirmed
                }),
                        12, R.color.primary_color, R.color.transparent) {
                    Mloger.e("-----------message==>$message")
                    // The whole message is passed under the key "extraData", so the activity reads
                    // it back under that same key.
                    context.startActivity<GroupInviteActivity>("extraData" to message)
                }
        text.display()
    }
    
    fun getGroupAuth(): SystemMsg.systemGroupAuthNew? {
        // Only GroupAuthNew messages are decoded, and any other type returns null without reading
        // sysMsg.
        if (systemInfo.sysType == IMSystemType.GroupAuthNew) {
            val info = systemInfo.sysMsg
            // An empty sysMsg and JSON that Gson cannot parse both end as null, so callers must
            // handle null and not an exception.
            val groupAuth = if (TextUtils.isEmpty(info))
                null
            else
                try {
                    JsonUtils.getDefaultGson().fromJson(info, SystemMsg.systemGroupAuthNew::class.java)
                } catch (e: Exception) {
                    e.printStackTrace()
                    null
                }
            return groupAuth
        }
        return null
    }
    
}
