/*
 * Item delegate that binds ContactEntity rows of type 2 to the invite layout: name, phone, check
 * state and a section letter. The letter is visible only for entries marked isTag.
 */
package com.jallalia.module.im.dapter

import android.content.Context
import com.jallalia.lib.bean.ContactEntity
import com.jallalia.lib.framework.widget.adapter.base.ItemViewDelegate
import com.jallalia.lib.framework.widget.adapter.base.ViewHolder
import com.jallalia.module.im.R

class InviteItemDelagate(var context: Context) : ItemViewDelegate<ContactEntity> {
    override fun getItemViewLayoutId(): Int {
        return R.layout.item_invite
    }

    override fun isForViewType(item: ContactEntity, position: Int): Boolean {
        return item.type == 2
    }

    override fun convert(holder: ViewHolder, t: ContactEntity, position: Int) {
        holder.run {
            setText(R.id.tv_name, t.nickName)
            setText(R.id.tv_phone, t.phone)
            setChecked(R.id.checkbox, t.check)
            setText(R.id.tv_tag, t.sortLetters)
            setVisible(R.id.tv_tag, t.isTag)
            // A checkbox tap is forwarded to the row's own click, so it runs the same handling as
            // tapping anywhere else on the row.
            setOnClickListener(R.id.checkbox) {
                holder.itemView.performClick()
            }
        }
    }
}
