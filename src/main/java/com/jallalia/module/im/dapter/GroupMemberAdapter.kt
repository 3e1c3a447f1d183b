/*
 * Binds group member avatars, where members with id -1 and -2 are add and delete entries that show
 * fixed icons instead of a loaded avatar. convert makes each avatar square and picks its image.
 * onItemClick attaches a throttled handler that passes the two special ids to mCallBack. For real
 * members it opens the contact page, unless the group protection check blocks it. The group field
 * should be set beforehand, because both the check and the opened page take their group id from
 * it.
 */
package com.jallalia.module.im.dapter

import android.content.Context
import android.widget.ImageView
import com.jallalia.im.basic.bean.IMBeanGroup
import com.jallalia.im.basic.bean.IMBeanGroupMember
import com.jallalia.lib.api.constants.ContactActivityConstants
import com.jallalia.lib.framework.widget.adapter.CommonAdapter
import com.jallalia.lib.framework.widget.adapter.base.ViewHolder
import com.jallalia.lib.im.IMGroupManager
import com.jallalia.lib.imageload.ImageLoader
import com.jallalia.module.im.R
import com.jallalia.module.im.ui.contact.NewContactInfoActivity
import com.jallalia.utlis.DensityUtil
import com.jallalia.utlis.TimeUtils

class GroupMemberAdapter(
    val context: Context,
    val data: List<IMBeanGroupMember>
) : CommonAdapter<IMBeanGroupMember>(
    context, R.layout.item_group_member, data
) {

    /**
     * Side length in pixels for every avatar: screen width minus 128dp, integer-divided by 7. For
     * example, a 1080px screen at density 3 gives (1080 - 384) / 7 = 99.
     */
    val avatarRadius = (DensityUtil.getScreenWidth(context) - DensityUtil.dp2px(context, 128)) / 7
    var group: IMBeanGroup? = null
    /**
     * Server time of the last accepted tap; starting at 0 lets the first tap through.
     */
    private var time = 0L

    override fun convert(holder: ViewHolder, t: IMBeanGroupMember, position: Int) {
        val ivAvatar = holder.getView<ImageView>(R.id.shadowWrapper)
        val params = ivAvatar.layoutParams
        // Sizing is skipped when the view has no layout params yet.
        params?.apply {
            width = avatarRadius
            height = avatarRadius
        }

        // Id -1 marks the "add" entry, -2 the "delete" entry
        when (t.id) {
            -1L -> {
                ivAvatar.setImageResource(R.drawable.icon_add)
            }
            -2L -> {
                ivAvatar.setImageResource(R.drawable.icon_delete)
            }
            else -> {
                ImageLoader.loadAvatar(t.userIcon, ivAvatar, 6)
            }
        }

    }

    override fun onItemClick(holder: ViewHolder?, member: IMBeanGroupMember, position: Int) {
        holder?.convertView?.setOnClickListener {
            // Taps less than 1000 ms after the last accepted one are ignored. The time is recorded
            // before dispatch, so a tap later stopped by the protection check still starts a new
            // window.
            if (TimeUtils.getServerMillis() - time < 1000) return@setOnClickListener
            time = TimeUtils.getServerMillis()
            when (member.id) {
                -1L, -2L -> {
                    mCallBack.onCallBack(member.id)
                }
                else -> {
                    // A true result means this member's profile may not be opened from the group,
                    // so nothing happens.
                    if (IMGroupManager.instance.checkGroupProtect(group?.id, member.id, context)) {
                        return@setOnClickListener
                    }
                    NewContactInfoActivity.go(
                        context,
                        ContactActivityConstants.TYPE_SEARCH,
                        member.id!!,
                        member.friendName,
                        member.userIcon,
                        context.getString(R.string.add_friend_way_group),
                        group?.id,
                        "fri_group",
                        true,
                    )
                }
            }
        }

    }
}
