/*
 * Renders SEARCH_MORE rows whose data is a SearchLabel, choosing the text, and sometimes the
 * arrow, by which label it is. The secret-conversation label shows the enter-private-conversation
 * prompt. LABEL_CLOSE shows its own text with an up arrow. LABEL_EXPAND shows the check-more
 * string plus its text with a down arrow. Any other label gets the same check-more text.
 */
package com.jallalia.module.im.dapter.search

import android.content.Context
import android.widget.ImageView
import com.jallalia.lib.framework.widget.adapter.base.ItemViewDelegate
import com.jallalia.lib.framework.widget.adapter.base.ViewHolder
import com.jallalia.module.im.R
import com.jallalia.module.im.dapter.entity.IMultiItem
import com.jallalia.module.im.dapter.entity.Item
import com.jallalia.module.im.dapter.entity.SEARCH_MORE

class MoreDelegate(val context: Context) : ItemViewDelegate<IMultiItem> {

    override fun getItemViewLayoutId(): Int {
        return R.layout.item_search_more
    }

    override fun isForViewType(item: IMultiItem?, position: Int): Boolean {
        return item != null && item.itemType == SEARCH_MORE
    }

    override fun convert(holder: ViewHolder?, t: IMultiItem?, position: Int) {
        t?.let { it as? Item<SearchLabel> }?.let {
            // The first branch and the final else never set img_more, so on a recycled holder it
            // keeps whichever arrow the previous binding left.
            if (it.data == SearchLabel.LABEL_SECRET_CONVERSATION) {
                holder?.setText(R.id.tv_search_more, context.getString(R.string.im_enter_private_conversation))
            } else if (it.data == SearchLabel.LABEL_CLOSE) {
                holder?.setText(R.id.tv_search_more, it.data.text)
                holder?.getView<ImageView>(R.id.img_more)?.setImageResource(R.drawable.icon_arrow_up_gray)
            } else if (it.data == SearchLabel.LABEL_EXPAND) {
                holder?.getView<ImageView>(R.id.img_more)?.setImageResource(R.drawable.icon_arrow_down_gray)
                // For a label whose text is "Groups", this writes the im_check_more string, a
                // space, then "Groups".
                holder?.setText(R.id.tv_search_more, context.getString(R.string.im_check_more) + " " + it.data.text)
            } else {
                holder?.setText(R.id.tv_search_more, context.getString(R.string.im_check_more) + " " + it.data.text)
            }
        }
    }
}
