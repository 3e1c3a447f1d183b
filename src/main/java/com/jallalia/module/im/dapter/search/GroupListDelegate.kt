/*
 * Binds items typed SEARCH_GROUP that carry a Conversation into the item_group row, writing the
 * conversation's name into tv_name.
 */
package com.jallalia.module.im.dapter.search

import android.content.Context
import com.jallalia.lib.framework.widget.adapter.base.ItemViewDelegate
import com.jallalia.lib.framework.widget.adapter.base.ViewHolder
import com.jallalia.lib.utlis.CusAvatarView
import com.jallalia.module.im.R
import com.jallalia.module.im.dapter.entity.Item
import com.jallalia.module.im.dapter.entity.SEARCH_GROUP
import com.jallalia.module.im.model.Conversation

class GroupListDelegate(var context: Context) : ItemViewDelegate<Item<Conversation>> {

    override fun getItemViewLayoutId(): Int {
        return R.layout.item_group
    }

    override fun isForViewType(item: Item<Conversation>?, position: Int): Boolean {
        // Only itemType is checked. Generics are erased, so an Item with this type but other data
        // fails with ClassCastException when convert reads data.name.
        return item != null && item.itemType == SEARCH_GROUP
    }

    override fun convert(holder: ViewHolder, t: Item<Conversation>, position: Int) {
        val headImage = holder.getView<CusAvatarView>(R.id.iv_head)
        holder.setText(R.id.tv_name, t.data.name)
    }
}
