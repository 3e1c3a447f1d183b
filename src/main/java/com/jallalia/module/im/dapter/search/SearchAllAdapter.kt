/*
 * Builds the combined search list by registering delegates for tips, section labels, more/collapse
 * rows, chat-owner rows and spacers. MultiItemTypeAdapter then routes each item to a delegate
 * whose isForViewType accepts it.
 */
package com.jallalia.module.im.dapter.search

import android.content.Context
import com.jallalia.lib.framework.widget.adapter.MultiItemTypeAdapter
import com.jallalia.lib.framework.widget.adapter.base.ItemViewDelegate
import com.jallalia.module.im.dapter.entity.IMultiItem

class SearchAllAdapter(val context: Context, val mData: List<IMultiItem>) : MultiItemTypeAdapter<IMultiItem>(context, mData) {

    init {
        addItemViewDelegate(TipDelegate(context) as ItemViewDelegate<IMultiItem>)
        addItemViewDelegate(LabelDelegate(context))
        addItemViewDelegate(MoreDelegate(context))
        addItemViewDelegate(ConversationOwnerDelegate(context))
        addItemViewDelegate(SpaceDelegate() as ItemViewDelegate<IMultiItem>)
    }
}
