/*
 * Binds contact rows whose type is 2 inside a multi-type list adapter, showing the icon, remark,
 * sort-letter tag and a bold remove button. The remove button passes the contact's friendId to the
 * callback set by setOnItemRemoveListener. Tapping anywhere else on the row opens
 * NewContactInfoActivity in search mode, with the match way as its source text.
 */
package com.jallalia.module.im.dapter

import android.content.Context
import android.graphics.Typeface
import android.widget.TextView

import com.jallalia.im.widgets.CusContactItem
import com.jallalia.lib.api.constants.ContactActivityConstants
import com.jallalia.lib.bean.ContactEntity
import com.jallalia.lib.framework.widget.adapter.base.ItemViewDelegate
import com.jallalia.lib.framework.widget.adapter.base.ViewHolder
import com.jallalia.module.im.R
import com.jallalia.module.im.ui.contact.NewContactInfoActivity
import com.jallalia.utlis.Utils

class DisallowOpenRedDelagate(var context: Context) : ItemViewDelegate<ContactEntity> {

    private var onItem: ((Long) -> Unit)? = null

    override fun getItemViewLayoutId(): Int {
        return R.layout.item_match_item
    }

    override fun isForViewType(item: ContactEntity, position: Int): Boolean {
        // Only type 2 entries use this delegate; other types need another registered delegate.
        return item.type == 2
    }

    override fun convert(holder: ViewHolder, t: ContactEntity, position: Int) {
        val tvAgree = holder.getView<TextView>(R.id.tv_agree)
        val cusItem = holder.getView<CusContactItem>(R.id.cusItem)
        cusItem.setIconUrl(t.icon)
        // The label text comes from the application context, while the row tap further down uses
        // the context field.
        tvAgree.text = Utils.getContext().getString(R.string.txt_remove)
        tvAgree.typeface = Typeface.DEFAULT_BOLD
        cusItem.setField(t.remark)
        cusItem.setItemTag(t.sortLetters)
        cusItem.setItemTagVisibility(t.isTag)
        // Listeners are set again on every bind, so a recycled holder acts on its current contact.
        // With no callback set, a tap does nothing.
        tvAgree.setOnClickListener {
            onItem?.let {
                it(t.friendId)
            }
        }

        holder.convertView.setOnClickListener {
            NewContactInfoActivity.go(holder.convertView.context, ContactActivityConstants.TYPE_SEARCH, t.friendId, t.nickName, t.icon, context.getString(R.string.add_friend_way_match), requestType = "fri_group")
        }

    }

    /**
     * Passing null turns off the remove action.
     */
    fun setOnItemRemoveListener(onItem: ((Long) -> Unit)?) {
        this.onItem = onItem
    }
}
