/*
 * Binds the forwarding list's count row, which shows the contact's name text and is chosen only
 * for contacts whose id is 0.
 */
package com.jallalia.module.im.utils

import com.jallalia.lib.framework.widget.adapter.base.ItemViewDelegate
import com.jallalia.lib.framework.widget.adapter.base.ViewHolder
import com.jallalia.module.im.R

/**
 * 转发联系人个数代理适配器
 */
class ForwardContactCountDelegate : ItemViewDelegate<ForwardingUtils.ForwardContact> {

    override fun getItemViewLayoutId(): Int {
        return R.layout.item_forward_personal_count
    }

    override fun convert(
        holder: ViewHolder,
        t: ForwardingUtils.ForwardContact,
        position: Int
    ) {
        holder.setText(R.id.tv_head, t.name)
    }

    override fun isForViewType(t: ForwardingUtils.ForwardContact, position: Int): Boolean {
        // Id 0 marks the count row, while ForwardContactHeadDelegate takes every nonzero id, so
        // each contact matches one of the two delegates.
        return t.id == 0L
    }
}
