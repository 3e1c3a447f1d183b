/*
 * Binds one conversation row. A NorConversation wrapper supplies name, avatar and unread count
 * from the friend or group caches, while draft, last message, times, mute and top flags are read
 * straight from the IMBeanConversation. Each badge's visibility is set on every bind, so a
 * recycled row does not keep badges from its previous conversation.
 */
package com.jallalia.module.im.dapter.chat

import android.content.Context
import android.text.TextUtils
import android.view.View
import android.widget.TextView
import com.jallalia.im.basic.bean.IMBeanConversation
import com.jallalia.im.basic.bean.isNoticeForConversationIcon
import com.jallalia.im.basic.enums.chat.IMConversationType
import com.jallalia.im.basic.enums.status.SendStatus
import com.jallalia.lib.extend.toBoolean
import com.jallalia.lib.framework.widget.adapter.base.ItemViewDelegate
import com.jallalia.lib.framework.widget.adapter.base.ViewHolder
import com.jallalia.lib.im.utils.offical.OfficialManager
import com.jallalia.lib.utlis.CusAvatarView
import com.jallalia.module.im.R
import com.jallalia.module.im.model.NorConversation
import com.jallalia.module.im.utils.ChatInfoUtils
import com.jallalia.utlis.TimeUtils

/**
 * 会话列表的普通会话行：头像、名称、最后一条消息（草稿优先）、时间、未读数、免打扰与置顶背景。
 * In the secret list (isSecret) the message text is hidden.
 */
class ConversationNormalItemDelagate(
    private val context: Context,
    private val isSecret: Boolean
) : ItemViewDelegate<IMBeanConversation> {

    override fun getItemViewLayoutId(): Int = R.layout.item_conversation_normal

    /**
     * Accepts any non-null conversation.
     */
    override fun isForViewType(item: IMBeanConversation?, position: Int): Boolean = item != null

    override fun convert(holder: ViewHolder, t: IMBeanConversation, position: Int) {
        val conversation = NorConversation(t)
        val head = holder.getView<CusAvatarView>(R.id.iv_head)
        val tvOfficial = holder.getView<TextView>(R.id.tv_official)
        // 头像与认证标识
        if (t.type == IMConversationType.Group) {
            ChatInfoUtils.loadGroupIcon(head.getAvatarView(), t.contactId)
            head.loadPendant(0)
            ChatInfoUtils.showSuperIcon(tvOfficial, conversation.isSuper)
            holder.setVisible(R.id.tv_official, conversation.isSuper)
        } else {
            head.loadAvatarAndPendant(conversation.avatar, conversation.vipPendantId)
            val official = OfficialManager.isIOfficialAccount(t.contactId)
            if (official) {
                ChatInfoUtils.showOfficialIcon(tvOfficial, true)
            }
            holder.setVisible(R.id.tv_official, official)
        }
        holder.setText(R.id.tv_name, conversation.conversationName)

        // 最后一条消息：有草稿时显示草稿
        val draft = t.draft
        val lastMsg = t.lastMsg
        holder.setVisible(R.id.tv_draft, !TextUtils.isEmpty(draft))
        // A draft takes priority, even in the secret list. Otherwise the secret list shows
        // nothing, and a normal row shows the message tag followed by the message, with newlines
        // turned into spaces.
        val text = when {
            !TextUtils.isEmpty(draft) -> draft
            isSecret -> ""
            lastMsg != null -> (lastMsg.msgTag ?: "") + (lastMsg.msg ?: "").replace('\n', ' ')
            else -> ""
        }
        holder.setText(R.id.tv_msg, text)
        // The failure icon appears only when the last message is the user's own and failed or was
        // rejected as sensitive, and never while a draft is shown.
        holder.setVisible(R.id.iv_send_fail,
            TextUtils.isEmpty(draft) && lastMsg?.isSelf == true &&
                    (lastMsg.sendStatus == SendStatus.sendFail || lastMsg.sendStatus == SendStatus.sendSensitiveFail))

        // @ 我
        holder.setVisible(R.id.tv_at_me, t.atCount > 0)

        // The later of the draft time and the last message time is shown; a time of 0 or less
        // leaves the field blank.
        val time = if (t.draftTime > t.lastTime) t.draftTime else t.lastTime
        holder.setText(R.id.tv_time, if (time > 0) TimeUtils.getNewChatTime(time, false) else "")

        // 未读：免打扰会话只显示红点
        val unRead = conversation.unReadNum
        val muted = t.notice.isNoticeForConversationIcon()
        holder.setVisible(R.id.iv_notice, muted)
        // A muted conversation shows the notice icon and a plain dot instead of the count. Any
        // non-zero value counts as unread, and values above 99 show as 99+.
        holder.setVisible(R.id.tv_unread, unRead != 0 && !muted)
        holder.setVisible(R.id.v_unread_dot, unRead != 0 && muted)
        holder.setText(R.id.tv_unread, if (unRead > 99) "99+" else unRead.toString())

        holder.getView<View>(R.id.cl_item).setBackgroundResource(
            if (t.top.toBoolean()) R.drawable.ripple_white_top else R.drawable.ripple_white_normal
        )
    }
}
