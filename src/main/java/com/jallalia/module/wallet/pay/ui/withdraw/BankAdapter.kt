/*
 * Shows each bank name string in the home_item_bank_name row layout and passes a debounced tap on
 * that name to one optional listener.
 */
package com.jallalia.module.wallet.pay.ui.withdraw

import android.content.Context
import android.widget.TextView
import com.jallalia.lib.extend.setOnDebouncedClickListener
import com.jallalia.lib.framework.widget.adapter.CommonAdapter
import com.jallalia.lib.framework.widget.adapter.base.ViewHolder
import com.jallalia.module.wallet.pay.R

class BankAdapter constructor(val context:Context,datas:List<String>):CommonAdapter<String>(context,R.layout.home_item_bank_name,datas) {


    /**
     * Holds at most one callback; if it is null or never set, taps do nothing.
     */
    private var mListener: ((String) -> Unit)? = null

    fun setOnItemListener(listener: ((String) -> Unit)?) {
        this.mListener = listener
    }

    override fun convert(holder: ViewHolder, name: String, position: Int) {
        val tvName = holder.getView<TextView>(R.id.tv_bank_name)
        tvName.text = name
        // The lambda captures this row's name, so a recycled holder reports the item it was last
        // bound to.
        tvName.setOnDebouncedClickListener {
            this.mListener?.invoke(name)
        }
    }

}
