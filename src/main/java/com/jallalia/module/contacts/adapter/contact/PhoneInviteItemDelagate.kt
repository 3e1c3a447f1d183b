/*
 * Shows address-book contacts of type 2 in the shared match-item layout, with nickname, phone,
 * avatar and section letter, plus an invite button. The button passes the contact's phone number
 * to a callback set through setOnItemInviteListener.
 */
package com.jallalia.module.contacts.adapter.contact

import android.content.Context
import android.widget.TextView

import com.jallalia.im.widgets.CusContactItem
import com.jallalia.lib.bean.ContactEntity
import com.jallalia.lib.framework.widget.adapter.base.ItemViewDelegate
import com.jallalia.lib.framework.widget.adapter.base.ViewHolder
import com.jallalia.module.contacts.R

/**
 * 通讯不在册邀请-列表项
 */
class PhoneInviteItemDelagate(var context: Context) :
        ItemViewDelegate<ContactEntity> {
    /**
     * Invite callback, given the contact's phone; while it is null, taps on the invite button do
     * nothing.
     */
    private var onItem: ((String) -> Unit)? = null
    override fun getItemViewLayoutId(): Int {
        return R.layout.item_match_item
    }

    override fun isForViewType(item: ContactEntity, position: Int): Boolean {
        // Type 2 selects this delegate; type 1 rows go to PhoneMatchItemDelagate, which uses the
        // same layout.
        return item.type == 2
    }

    override fun convert(holder: ViewHolder, t: ContactEntity, position: Int) {
        val tvAgree = holder.getView<TextView>(R.id.tv_agree)
        val cusItem = holder.getView<CusContactItem>(R.id.cusItem)
        cusItem.setFieldAndValue(t.nickName, t.phone)
        cusItem.setFieldAndValueForType(t.nickName, 14, R.color.theme_text_color, t.phone, 12, R.color.theme_sub_text_color)
        cusItem.setIconUrl(t.icon)
        cusItem.setItemTag(t.sortLetters)
        // The section letter shows only on rows whose isTag is set, so rows sharing a letter do
        // not repeat it.
        cusItem.setItemTagVisibility(t.isTag)
        tvAgree.text = context.getString(R.string.im_invite)
        // onItem is read at click time, so a listener set after binding still receives the phone.
        tvAgree.setOnClickListener { onItem?.invoke(t.phone) }
    }


    fun setOnItemInviteListener(onItem: ((String) -> Unit)?) {
        this.onItem = onItem
    }

}
