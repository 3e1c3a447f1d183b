/*
 * Adapter delegate that draws one ordinary bank card row for items typed ITEM_NORMAL. It expects
 * an Item wrapping a BeanMoBankCard, styles the row from the bank name, and shows the card number
 * masked.
 */
package com.jallalia.lib.red.ui.mowallet.bank.adapter

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import com.jallalia.lib.framework.widget.adapter.base.ItemViewDelegate
import com.jallalia.lib.framework.widget.adapter.base.ViewHolder
import com.jallalia.lib.red.R
import com.jallalia.lib.red.bean.BeanMoBankCard
import com.jallalia.lib.red.utils.bankBackGround
import com.jallalia.lib.red.utils.bankIcon

class BankItemDelegate : ItemViewDelegate<IMultiItem> {
    override fun getItemViewLayoutId(): Int = R.layout.cell_bank_card
    override fun isForViewType(item: IMultiItem?, position: Int): Boolean = item?.getItemType() == ITEM_NORMAL
    /**
     * Items that are not Item are skipped, a null data value is skipped, and data of any other
     * non-null type makes the cast throw.
     */
    override fun convert(holder: ViewHolder, t: IMultiItem, position: Int) {
        (t as? Item<*>)?.also { item ->
            (item.data as BeanMoBankCard?)?.also { bankCard ->
                bankCard.bank?.also {
                    // The background and icon are both looked up from the bank name, so they are
                    // set only when it is present.
                    holder.itemView.bankBackGround(it)
                    holder.itemView.findViewById<AppCompatImageView>(R.id.iv_icon).bankIcon(it)
                }
                // The name and number are written even when bank is null. A null card shows just
                // "***", and "6222020000001234" becomes "622***1234".
                holder.itemView.findViewById<AppCompatTextView>(R.id.tv_bank_name).text = bankCard.bank
                // Masked card number: first 3 and last 4 digits
                holder.itemView.findViewById<AppCompatTextView>(R.id.tv_bank_id).text = "${bankCard.card?.take(3).orEmpty()}***${bankCard.card?.takeLast(4).orEmpty()}"
            }
        }
    }
}
