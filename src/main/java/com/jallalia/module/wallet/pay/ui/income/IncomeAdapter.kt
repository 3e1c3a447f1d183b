/*
 * Binds each IncomeRecord into an item_income_record row, starting from an empty list that
 * IncomeActivity fills through datas.
 */
package com.jallalia.module.wallet.pay.ui.income

import android.content.Context
import com.jallalia.lib.framework.widget.adapter.CommonAdapter
import com.jallalia.lib.framework.widget.adapter.base.ViewHolder
import com.jallalia.module.wallet.pay.R
import com.jallalia.module.wallet.pay.bean.IncomeRecord
import com.jallalia.module.wallet.pay.utils.formatRecordTime
import java.util.ArrayList

class IncomeAdapter(context: Context) :
    CommonAdapter<IncomeRecord>(context, R.layout.item_income_record, ArrayList()) {

    override fun convert(holder: ViewHolder, item: IncomeRecord, position: Int) {
        // For nickname nick and account 42 this line reads nick ID:42; an income of 5 shows as +
        // 5元.
        holder.setText(R.id.tv_user, "${item.nickname} ID:${item.account}")
        holder.setText(R.id.tv_from, "来自【${item.groupName}】")
        holder.setText(R.id.tv_income, "+ ${item.income}元")
        holder.setText(R.id.tv_time, formatRecordTime(item.createTime))
    }

}
