/*
 * Renders friend groups as a multi-select list. A check mark shows when selectList holds a group
 * with the same id. Tapping a row adds or removes that group in selectList and redraws every row.
 * When the host is SetFriendGroupActivity, the tap also enables its more action only while
 * something is selected.
 */
package com.jallalia.module.contacts.adapter

import android.content.Context
import android.widget.ImageView
import com.jallalia.im.basic.bean.BeanFriendGroup
import com.jallalia.lib.extend.gone
import com.jallalia.lib.extend.visible
import com.jallalia.lib.widget.CusUserItem
import com.jallalia.module.contacts.R
import com.jallalia.module.contacts.ui.friend_group.SetFriendGroupActivity
import com.zhy.adapter.recyclerview.CommonAdapter
import com.zhy.adapter.recyclerview.base.ViewHolder

/**
 * 设置好友分组列表Adapter
 */
class SetFriendGroupAdapter(
    val context: Context,
    val list: MutableList<BeanFriendGroup>,
    private val selectList: MutableList<BeanFriendGroup>
) :
    CommonAdapter<BeanFriendGroup>(context, R.layout.item_set_friend_group, list) {
    override fun convert(holder: ViewHolder, t: BeanFriendGroup, position: Int) {
        val ivChecked = holder.getView<ImageView>(R.id.iv_checked)
        val cuiFriendGroup: CusUserItem = holder.getView(R.id.cui_friend_group)
        cuiFriendGroup.setField(t.groupName)
        // Selection is matched by id, not by object identity, so a group instance from another
        // source still counts as checked.
        if (selectList.find { it.id == t.id } != null) {
            ivChecked.visible()
        } else {
            ivChecked.gone()
        }


        holder.itemView.setOnClickListener {

            selectList.run {

                val index = indexOfFirst { it.id == t.id }

                if (index == -1) {
                    add(t)
                } else {
                    removeAt(index)
                }

                // A full refresh is needed because a row's check mark is only set in convert.
                notifyDataSetChanged()
                if(context is SetFriendGroupActivity){
                    context.setMoreEnable(isNotEmpty())
                }

            }
        }
    }


}
