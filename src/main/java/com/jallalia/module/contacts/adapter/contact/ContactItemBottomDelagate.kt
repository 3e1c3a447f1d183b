package com.jallalia.module.contacts.adapter.contact

import android.content.Context
import com.jallalia.lib.bean.ContactEntity
import com.jallalia.lib.framework.widget.adapter.base.ItemViewDelegate
import com.jallalia.lib.framework.widget.adapter.base.ViewHolder
import com.jallalia.module.contacts.R

/**
 * Footer row (type 3) under the friend list: the loading text, the empty text or the friend count,
 * all carried in localName.
 */
class ContactItemBottomDelagate(var context: Context) : ItemViewDelegate<ContactEntity> {

    override fun getItemViewLayoutId() = R.layout.item_contact_bottom

    override fun isForViewType(item: ContactEntity, position: Int) = item.type == 3

    override fun convert(holder: ViewHolder, t: ContactEntity, position: Int) {
        holder.setText(R.id.tv_contact_count, t.localName)
    }
}
