/*
 * Adds a blank spacer row for SEARCH_SPACE items. The layout alone draws this row, so the delegate
 * has no data to bind.
 */
package com.jallalia.module.im.dapter.search

import com.jallalia.lib.framework.widget.adapter.base.ItemViewDelegate
import com.jallalia.lib.framework.widget.adapter.base.ViewHolder
import com.jallalia.module.im.R
import com.jallalia.module.im.dapter.entity.IMultiItem
import com.jallalia.module.im.dapter.entity.SEARCH_SPACE

class SpaceDelegate : ItemViewDelegate<IMultiItem> {
    override fun getItemViewLayoutId(): Int {
        return R.layout.item_search_space
    }

    override fun isForViewType(item: IMultiItem?, position: Int): Boolean {
        return item?.itemType == SEARCH_SPACE
    }

    /**
     * Nothing is bound here, so a null holder or item passes through without effect.
     */
    override fun convert(holder: ViewHolder?, t: IMultiItem?, position: Int) {
    }
}
