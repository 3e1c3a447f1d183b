/*
 * List adapter that binds each bank card to a cell showing its bank name and the icon matched to
 * that bank, and forwards a debounced row tap to mOnClickListener with that card.
 */
package com.jallalia.lib.red.adapter

import android.content.Context

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView

import com.jallalia.lib.extend.setOnDebouncedClickListener
import com.jallalia.lib.framework.widget.adapter.CommonAdapter
import com.jallalia.lib.framework.widget.adapter.base.ViewHolder
import com.jallalia.lib.red.R
import com.jallalia.lib.red.bean.BeanMoBankCard
import com.jallalia.lib.red.utils.bankIcon

class SelectableBankCardAdapter(val context: Context, datas: List<BeanMoBankCard>) :
        CommonAdapter<BeanMoBankCard>(context, R.layout.cell_selectable_bank_card, datas) {

  /**
   * Set by the caller; while it is null, taps do nothing.
   */
  var mOnClickListener: ((BeanMoBankCard) -> Unit)? = null


  override fun convert(holder: ViewHolder, t: BeanMoBankCard, position: Int) {
    holder.itemView.findViewById<AppCompatTextView>(R.id.tv_bank_card).text = t.bank
    val ivIcon = holder.itemView.findViewById<AppCompatImageView>(R.id.iv_icon)
    ivIcon.bankIcon(t.bank)
    // Set again on every bind so a recycled row reports the card it currently shows.
    holder.itemView.setOnDebouncedClickListener {
      mOnClickListener?.invoke(t)
    }

  }
}
