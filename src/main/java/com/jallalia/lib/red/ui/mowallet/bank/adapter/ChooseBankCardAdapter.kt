/*
 * Single-layout adapter for a bank card picker, where each row shows one BeanMoBankCard's bank
 * name and icon. It works on the raw bean list without the Item wrapper the multi-type list needs.
 */
package com.jallalia.lib.red.ui.mowallet.bank.adapter

import android.content.Context
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import com.jallalia.lib.framework.widget.adapter.CommonAdapter
import com.jallalia.lib.framework.widget.adapter.base.ViewHolder
import com.jallalia.lib.red.R
import com.jallalia.lib.red.bean.BeanMoBankCard
import com.jallalia.lib.red.utils.bankIcon

class ChooseBankCardAdapter(val context: Context, datas: MutableList<BeanMoBankCard>) :
    CommonAdapter<BeanMoBankCard>(context, R.layout.cell_choose_bank_card, datas) {
    /**
     * The name text is always assigned, but the icon is set only for a non-null bank, because
     * bankIcon needs a name.
     */
    override fun convert(holder: ViewHolder, t: BeanMoBankCard, position: Int) {
        holder.itemView.findViewById<AppCompatTextView>(R.id.tv_bank_card).text = t.bank
        t.bank?.also {
            holder.itemView.findViewById<AppCompatImageView>(R.id.iv_icon).bankIcon(it)
        }
    }
}
