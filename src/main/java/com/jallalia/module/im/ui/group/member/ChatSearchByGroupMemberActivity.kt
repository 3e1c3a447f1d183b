/*
 * Lists a group's members and, when one is picked, opens the conversation search results for that
 * group filtered to that member. The group id arrives as the "extraId" extra set by go.
 */
package com.jallalia.module.im.ui.group.member

import android.content.Context
import com.jallalia.im.basic.enums.chat.IMConversationType
import com.jallalia.lib.bean.ContactEntity
import com.jallalia.lib.extend.getExtraId
import com.jallalia.lib.widget.CusActionBar
import com.jallalia.module.im.R
import com.jallalia.module.im.ui.chat.ConversationSearchResultActivity
import com.jallalia.module.im.ui.group.member.base.PickMemberActivity
import org.jetbrains.anko.startActivity

class ChatSearchByGroupMemberActivity : PickMemberActivity() {

    private var mGroupId = 0L

    override fun singleChoose(contactEntity: ContactEntity) {
        // The member's friendId goes out as "extraValue", and the Group type tells the result
        // screen this is a group conversation.
        startActivity<ConversationSearchResultActivity>(
            "extraId" to mGroupId,
            "extraValue" to contactEntity.friendId,
            "extraType" to IMConversationType.Group
        )
    }

    override fun initEventAndData() {
        // This is a hard cast, so a missing or non-Long extra throws here instead of falling back
        // to a default.
        mGroupId = intent.getExtraId() as Long
        findViewById<CusActionBar>(R.id.cusActionBar).setTitleText(getString(R.string.search_by_group_member))
    }

    override fun onStart() {
        super.onStart()
        // This runs on every onStart, so the member list reloads each time the screen becomes
        // visible again, for example after returning from the search results.
        mGroupMemberPresenter.getGroupMembers(mGroupId, -1)
    }

    companion object {
        fun go(context: Context, groupId: Long) {
            context.startActivity<ChatSearchByGroupMemberActivity>(
                "extraId" to groupId
            )
        }
    }
}
