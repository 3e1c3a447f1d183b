/*
 * Lists the users who have read a group message, each with an avatar and a nickname, and opens a
 * user's contact page when the row is tapped. Users flagged hasCancel show a fixed string in place
 * of their name, and tapping them only raises a toast with that string. For other users, the group
 * protection check for groupId runs first and can stop the page from opening.
 */
package com.jallalia.module.im.dapter

import android.content.Context
import com.jallalia.lib.api.constants.ContactActivityConstants
import com.jallalia.lib.framework.widget.adapter.CommonAdapter
import com.jallalia.lib.framework.widget.adapter.base.ViewHolder
import com.jallalia.lib.im.IMGroupManager
import com.jallalia.lib.im.bean.BeanGroupMsgReadUser
import com.jallalia.lib.extend.setOnDebouncedClickListener
import com.jallalia.lib.utlis.CusAvatarView
import com.jallalia.module.im.R
import com.jallalia.module.im.ui.contact.NewContactInfoActivity
import com.jallalia.utlis.ToastUtil
import com.jallalia.utlis.extend.string

class GroupMsgReadUserAdapter(
    var context: Context, val groupId: Long, mDatas: List<BeanGroupMsgReadUser>
) : CommonAdapter<BeanGroupMsgReadUser>(
    context, R.layout.cell_group_msg_read_user, mDatas
) {

    override fun convert(holder: ViewHolder, t: BeanGroupMsgReadUser, position: Int) {
        holder.run {
            getView<CusAvatarView>(R.id.iv_avatar).loadAvatarUrl(t.avatar)
            setText(
                R.id.tv_nick_name,
                if (t.hasCancel) string(R.string.base_user_has_cancel_count) else t.nickName
            )

            // The handler is attached on every bind and uses that bind's t, so a recycled row acts
            // on the user it currently shows.
            convertView.setOnDebouncedClickListener {
                if (t.hasCancel) {
                    ToastUtil.showShort(R.string.base_user_has_cancel_count)
                    return@setOnDebouncedClickListener
                }
                // A true result means the group blocks viewing this member, so no page opens.
                if (IMGroupManager.instance.checkGroupProtect(groupId, t.userId, context)) {
                    return@setOnDebouncedClickListener
                }
                // The page gets groupId and the group add-friend source, so any friend request
                // made from it is tied to this group.
                NewContactInfoActivity.go(
                    context,
                    ContactActivityConstants.TYPE_SEARCH,
                    t.userId,
                    t.nickName,
                    t.avatar,
                    context.getString(R.string.add_friend_way_group),
                    groupId,
                    "fri_group",
                    true,
                )
            }
        }


    }
}
