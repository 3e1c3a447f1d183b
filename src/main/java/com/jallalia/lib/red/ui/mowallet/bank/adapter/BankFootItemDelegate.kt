/*
 * Adapter delegate for the footer row of the bank card list, chosen when an item's type is
 * ITEM_FOOT.
 */
package com.jallalia.lib.red.ui.mowallet.bank.adapter

import com.jallalia.lib.framework.widget.adapter.base.ItemViewDelegate
import com.jallalia.lib.framework.widget.adapter.base.ViewHolder
import com.jallalia.lib.red.R

class BankFootItemDelegate : ItemViewDelegate<IMultiItem> {
    override fun getItemViewLayoutId(): Int = R.layout.cell_bank_card_foot
    override fun isForViewType(item: IMultiItem?, position: Int): Boolean = item?.getItemType() == ITEM_FOOT
    /**
     * Nothing is bound, so the footer shows only its static layout.
     */
    override fun convert(holder: ViewHolder, t: IMultiItem, position: Int) {
    }
}
