/*
 * Binds each friend group to a CusUserItem row that shows the group name and a formatted member
 * count, and hides the row divider only for the final entry in list.
 */
package com.jallalia.module.contacts.adapter

import android.content.Context
import com.blankj.utilcode.util.StringUtils
import com.jallalia.im.basic.bean.BeanFriendGroup
import com.jallalia.lib.widget.CusUserItem
import com.jallalia.module.contacts.R
import com.zhy.adapter.recyclerview.CommonAdapter
import com.zhy.adapter.recyclerview.base.ViewHolder

/**
 * 好友分组列表Adapter
 */
class FriendGroupAdapter(context: Context, val list: MutableList<BeanFriendGroup>) :
    CommonAdapter<BeanFriendGroup>(context, R.layout.item_friend_group, list) {
    override fun convert(holder: ViewHolder, t: BeanFriendGroup, position: Int) {
        val cui_friend_group: CusUserItem = holder.getView(R.id.cui_friend_group)
        cui_friend_group.setField(t.groupName)
        // The member count is passed as a format argument to the im_how_people string resource.
        cui_friend_group.setValue(StringUtils.getString(R.string.im_how_people, t.memberNum))
        cui_friend_group.setLineVisibility(position != list.lastIndex)//移除最后一条的分隔线
    }
}
