/*
 * Binds a search result row of type SEARCH_SECRET_CONVERSATION to its conversation's avatar and
 * name, and makes the row open that chat when tapped.
 */
package com.jallalia.module.im.dapter.search

import com.jallalia.im.basic.bean.IMBeanConversation
import com.jallalia.im.basic.enums.chat.IMConversationType
import com.jallalia.lib.framework.widget.adapter.base.ItemViewDelegate
import com.jallalia.lib.framework.widget.adapter.base.ViewHolder
import com.jallalia.lib.utlis.CusAvatarView
import com.jallalia.module.im.R
import com.jallalia.module.im.dapter.entity.IMultiItem
import com.jallalia.module.im.dapter.entity.Item
import com.jallalia.module.im.dapter.entity.SEARCH_SECRET_CONVERSATION
import com.jallalia.module.im.model.NorConversation
import com.jallalia.module.im.ui.chat.ChatActivity
import com.jallalia.module.im.utils.ChatInfoUtils

/**
 * 搜索结果中的私密会话行（itemType 8）：头像、名称，点击进入该聊天。
 */
class ConversationItemDelegate : ItemViewDelegate<IMultiItem> {

    override fun getItemViewLayoutId(): Int = R.layout.item_search_conversation

    override fun isForViewType(item: IMultiItem?, position: Int): Boolean =
        item?.itemType == SEARCH_SECRET_CONVERSATION

    override fun convert(holder: ViewHolder, t: IMultiItem, position: Int) {
        // If the item is not an Item carrying an IMBeanConversation, the row is left unbound and
        // gets no click listener.
        val conversation = (t as? Item<*>)?.data as? IMBeanConversation ?: return
        val model = NorConversation(conversation)
        val head = holder.getView<CusAvatarView>(R.id.iv_head)
        // Groups get the group icon; other conversations get the friend's avatar and VIP pendant
        // through NorConversation.
        if (conversation.type == IMConversationType.Group) {
            ChatInfoUtils.loadGroupIcon(head.getAvatarView(), conversation.contactId)
            head.loadPendant(0)
        } else {
            head.loadAvatarAndPendant(model.avatar, model.vipPendantId)
        }
        holder.setText(R.id.tv_name, model.conversationName)
        // The listener is replaced on each bind, so a recycled row opens the conversation it
        // currently shows.
        holder.convertView.setOnClickListener {
            ChatActivity.go(it.context, conversation.contactId, conversation.type)
        }
    }
}
