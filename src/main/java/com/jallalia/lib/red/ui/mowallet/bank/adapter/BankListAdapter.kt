/*
 * Multi-type list adapter for bank cards, which picks the card or footer delegate by each item's
 * type.
 */
package com.jallalia.lib.red.ui.mowallet.bank.adapter

import android.content.Context
import com.jallalia.lib.framework.widget.adapter.MultiItemTypeAdapter

class BankListAdapter(val context: Context, datas: MutableList<IMultiItem>) :
    MultiItemTypeAdapter<IMultiItem>(context, datas) {
    /**
     * Each delegate matches one type constant, so only ITEM_NORMAL and ITEM_FOOT rows render.
     */
    init {
        addItemViewDelegate(BankItemDelegate())
        addItemViewDelegate(BankFootItemDelegate())
    }
}
