/*
 * Binds one row of the withdrawal list: the title, the formatted creation time, the amount, and a
 * status label whose text, color and weight depend on status. Tapping the failure view opens a
 * bottom confirm dialog showing failMsg and errorCode. That dialog is shown through the host's
 * fragment manager, which is why the adapter takes a FragmentActivity. The backing list starts
 * empty, and the activity fills it through datas.
 */
package com.jallalia.module.wallet.pay.ui.withdraw

import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.blankj.utilcode.util.ColorUtils
import com.blankj.utilcode.util.StringUtils
import com.jallalia.lib.extend.gone
import com.jallalia.lib.extend.setOnDebouncedClickListener
import com.jallalia.lib.extend.visible
import com.jallalia.lib.framework.widget.adapter.CommonAdapter
import com.jallalia.lib.framework.widget.adapter.base.ViewHolder
import com.jallalia.lib.widget.dialog.ConfirmDialog
import com.jallalia.module.wallet.pay.R
import com.jallalia.module.wallet.pay.bean.WithdrawRecord
import com.jallalia.module.wallet.pay.utils.formatRecordTime

class WithdrawRecordAdapter(val context: FragmentActivity) : CommonAdapter<WithdrawRecord>(context, R.layout.item_withdraw_record, mutableListOf()) {
    override fun convert(holder: ViewHolder, item: WithdrawRecord, position: Int) {
        holder.setText(R.id.tv_wallet_item_describe, item.title)
        holder.setText(R.id.tv_wallet_item_time, formatRecordTime(item.createTime))
        // The amount is shown as given, with a minus sign and a yuan suffix, so 50 appears as "-
        // 50元".
        holder.setText(R.id.tv_wallet_item_money, "- ${item.amount}元")
        val tvFail = holder.getView<TextView>(R.id.tv_fail)
        // The listener is attached on every bind, but the view it sits on is visible only for
        // status 2 rows with a non-empty failMsg.
        tvFail.setOnDebouncedClickListener {
            ConfirmDialog().setTitle("失败原因")
                .setContent("${item.failMsg}\n政务互联错误码: ${item.errorCode}")
                .setConfirm(StringUtils.getString(R.string.txt_confirm))
                .setLayoutToBottom(true)
                .show(context.supportFragmentManager)
        }
        val tvStatus = holder.getView<TextView>(R.id.tv_wallet_item_consume_describe)
        // Each branch sets visibility, text, color and bold itself, because rows are recycled and
        // values from an earlier record would otherwise remain. Status 0 is in progress and 2 is
        // failed. Any other value, including codes not listed here, is shown as success.
        when (item.status) {
            0 -> {
                tvFail.gone()
                tvStatus.text = "处理中"
                tvStatus.setTextColor(ColorUtils.getColor(R.color.black_0c101b))
                tvStatus.paint.isFakeBoldText = false
            }

            2 -> {
                if (item.failMsg.isNotEmpty()) {
                    tvFail.visible()
                } else {
                    tvFail.gone()
                }
                tvStatus.text = "失败"
                tvStatus.setTextColor(ColorUtils.getColor(R.color.red_fb5858))
                tvStatus.paint.isFakeBoldText = true
            }

            else -> {
                tvFail.gone()
                tvStatus.text = "成功"
                tvStatus.setTextColor(ColorUtils.getColor(R.color.gray_6d6f76))
                tvStatus.paint.isFakeBoldText = false
            }
        }
    }


}
