/*
 * Binds avatar rows for forwarding contacts with nonzero ids. Group contacts get their icon from
 * the suspending group loader, and other contacts get an avatar loaded from their icon value.
 */
package com.jallalia.module.im.utils

import android.widget.ImageView
import com.jallalia.im.basic.enums.chat.IMConversationType
import com.jallalia.lib.framework.extend.mLaunch
import com.jallalia.lib.framework.extend.mMain
import com.jallalia.lib.framework.widget.adapter.base.ItemViewDelegate
import com.jallalia.lib.framework.widget.adapter.base.ViewHolder
import com.jallalia.lib.imageload.ImageLoader
import com.jallalia.module.im.R

/**
 * 转发联系人头像代理适配器
 */
class ForwardContactHeadDelegate : ItemViewDelegate<ForwardingUtils.ForwardContact> {

    override fun getItemViewLayoutId(): Int{
        return R.layout.item_forward_msg_head
    }

    override fun convert(
        holder: ViewHolder,
        t: ForwardingUtils.ForwardContact,
        position: Int
    ) {
        val headView = holder.getView<ImageView>(R.id.iv_head)
        // Group icons come from a suspend function keyed by contact id, so the call runs inside an
        // mLaunch block on mMain. Other types load straight from t.icon.
        if (t.type == IMConversationType.Group) {
            mLaunch(mMain) {
                loadGroupHead(headView, t)
            }
        } else {
            ImageLoader.loadAvatar(t.icon, headView)
        }
    }

    override fun isForViewType(t: ForwardingUtils.ForwardContact, position: Int): Boolean {
        return t.id != 0L
    }
}
