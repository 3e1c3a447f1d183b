/*
 * Shows a security tip row for SEARCH_TIP items, with a fixed title and the content of the
 * SearchSecurityTip the item carries.
 */
package com.jallalia.module.im.dapter.search

import android.content.Context
import com.jallalia.lib.framework.widget.adapter.base.ItemViewDelegate
import com.jallalia.lib.framework.widget.adapter.base.ViewHolder
import com.jallalia.module.im.R
import com.jallalia.module.im.dapter.entity.IMultiItem
import com.jallalia.module.im.dapter.entity.Item
import com.jallalia.module.im.dapter.entity.SEARCH_TIP

/**
 * 提示
 */
class TipDelegate(var context: Context) : ItemViewDelegate<IMultiItem> {
    override fun getItemViewLayoutId(): Int {
        return R.layout.item_search_tip
    }

    override fun isForViewType(item: IMultiItem?, position: Int): Boolean {
        return item?.itemType == SEARCH_TIP
    }

    override fun convert(holder: ViewHolder?, t: IMultiItem?, position: Int) {
        // A null item, or anything that is not an Item, returns without binding.
        val item = t as? Item<*> ?: return
        holder?.setText(R.id.tv_title,"温馨提示")
        // The cast throws if the item's data is not a SearchSecurityTip, and a null holder skips
        // setting both texts.
        holder?.setText(R.id.tv_content,(item.data as SearchSecurityTip).content)
    }
}
