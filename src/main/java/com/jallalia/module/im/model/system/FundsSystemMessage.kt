/*
 * Renders money-related system messages (red packet refunds, expired transfers, QR receipts and
 * payments, withdrawals) as a card inside the chat bubble and supplies the matching one-line
 * summary. getSummary and showMessage branch on the same system type. showMessage inflates one
 * shared layout and fills the title and caption for each type. For red packet refunds it also
 * parses the JSON payload into a detail object, whose fields become label/value rows through
 * setContentData. Types outside the handled set add nothing to the bubble.
 */
package com.jallalia.module.im.model.system

import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.ColorUtils
import com.jallalia.im.basic.bean.IMBeanMessage
import com.jallalia.im.basic.bean.SystemMsg
import com.jallalia.im.basic.enums.chat.IMSystemType
import com.jallalia.lib.extend.setOnDebouncedClickListener
import com.jallalia.lib.extend.visible
import com.jallalia.lib.framework.widget.adapter.base.ViewHolder
import com.jallalia.lib.im.utils.JsonUtils
import com.jallalia.lib.red.WalletClientV2
import com.jallalia.lib.red.utils.RedUtils
import com.jallalia.lib.widget.CusTextItem
import com.jallalia.module.im.R
import com.jallalia.module.im.model.BaseSystemMessage
import com.jallalia.utlis.DensityUtil
import com.jallalia.utlis.Utils
import com.tencent.mars.xlog.Mloger

class FundsSystemMessage(message: IMBeanMessage) : BaseSystemMessage() {
    init {
        this.message = message
    }

    private var SSmallTextSize = 0
    private var NormalTextSize = 0

    override fun getSummary(): String {
        // Withdraw and any other unlisted type fall to the empty summary, even though showMessage
        // draws a card for Withdraw.
        return when (systemInfo.sysType) {
            IMSystemType.PacketRedOutTime -> {
                "红包退款到账通知"
            }
            IMSystemType.TransferExpire -> {
                Utils.getContext().getString(R.string.im_transfer_expired_notice)
            }
            IMSystemType.TransferQRReceipt -> {
                Utils.getContext().getString(R.string.im_noitce_of_receipt)
            }
            IMSystemType.TransferQRPay -> {
                Utils.getContext().getString(R.string.im_pay_succ_notice)
            }
            else -> {
                ""
            }
        }
    }

    override fun showMessage(bubbleView: RelativeLayout?, text: ViewHolder, context: Context) {
        if (SSmallTextSize == 0) {
            SSmallTextSize = DensityUtil.getValueOfTextSizeAttr(context, R.attr.SSmallTextSize)
            NormalTextSize = DensityUtil.getValueOfTextSizeAttr(context, R.attr.NormalTextSize)
        }

        // Passing bubbleView as root with attachToRoot false gives the view RelativeLayout layout
        // params without attaching it; each branch attaches it itself.
        val groupLayout = LayoutInflater.from(context).inflate(
            R.layout.item_msg_packetred_refund, bubbleView, false
        )
        val title = groupLayout.findViewById<TextView>(R.id.tv_title)
        val miniTitle = groupLayout.findViewById<TextView>(R.id.tv_mini_title)
        val lltContent = groupLayout.findViewById<LinearLayout>(R.id.llt_content)
        val amount = groupLayout.findViewById<TextView>(R.id.btv_amount)
        val vLine = groupLayout.findViewById<View>(R.id.v_line)
        val checkDetail = groupLayout.findViewById<TextView>(R.id.tvCheckDetail)
        val info = systemInfo
        // The divider and detail link are shown before branching, so every drawn card has them
        // whatever its type.
        vLine.visible()
        checkDetail.visible()
        when (info.sysType) {
            IMSystemType.PacketRedOutTime -> {
                title.text = context.getString(R.string.im_office_red_return_hint)
                miniTitle.text = context.getString(R.string.im_return_amout)
                // A linked map keeps insertion order, so the rows appear as refund type, reason,
                // arrival account, remark.
                val details = linkedMapOf<String, String>()
                Mloger.d("==================== " + info.sysMsg)
                // Unparsable payloads leave the details empty
                val systemRefundDetail: SystemMsg.SystemRefundDetail? =
                    if (TextUtils.isEmpty(info.sysMsg)) null else try {
                        JsonUtils.getDefaultGson()
                            .fromJson(info.sysMsg, SystemMsg.SystemRefundDetail::class.java)
                    } catch (e: Exception) {
                        e.printStackTrace()
                        null
                    }
                // Only a parsed payload replaces the resource titles with fixed texts and fills
                // the amount, rows and click action; without it the card keeps the resource titles
                // and the amount view keeps what the layout defines.
                systemRefundDetail?.apply {
                    title.text = "红包退款到账通知"
                    miniTitle.text = "退款金额"
                    miniTitle.setTextColor(ColorUtils.getColor(R.color.color_B3))
                    // this.amount names the detail's amount; a bare amount would resolve to the
                    // local TextView, since locals take precedence over the apply receiver's
                    // members.
                    amount.text = RedUtils.getRealAmountByTwo(this.amount)
                    checkDetail.text = " 查看红包详情"
                    details[context.getString(R.string.im_return_type)] = refundWay
                    details[context.getString(R.string.im_return_reason)] = reason
                    details[context.getString(R.string.im_arrival_account)] = refundTime
                    details[Utils.getContext().getString(R.string.bar_title_remark)] = remark

                    groupLayout.setOnDebouncedClickListener {
                        // When no activity is on top, the click does nothing.
                        ActivityUtils.getTopActivity()?.run {
                            WalletClientV2.instance.openRedCoinDetail(
                                    this,
                                    orderNo,
                                    type
                            )
                        }
                    }
                }
                // Called on both paths, so a failed or empty payload still clears old rows and
                // leaves the content area empty.
                setContentData(lltContent, details)
                bubbleView?.addView(groupLayout)
            }
            IMSystemType.TransferExpire -> {
                title.text = context.getString(R.string.im_transfer_expired_notice)
                miniTitle.text = context.getString(R.string.im_return_amout)
                bubbleView?.setOnClickListener {
                }
                bubbleView?.addView(groupLayout)
            }
            IMSystemType.TransferQRReceipt -> {
                title.text = Utils.getContext().getString(R.string.im_noitce_of_receipt)
                miniTitle.text = context.getString(R.string.im_receive_amount)
                bubbleView?.setOnClickListener {
                }
                bubbleView?.addView(groupLayout)
            }
            IMSystemType.TransferQRPay -> {
                title.text = Utils.getContext().getString(R.string.im_pay_succ_notice)
                miniTitle.text = context.getString(R.string.im_pay_amount)
                bubbleView?.setOnClickListener {
                }
                bubbleView?.addView(groupLayout)
            }
            // Withdraw sets only the caption; the title keeps whatever the layout defines.
            IMSystemType.Withdraw -> {
                miniTitle.text = context.getString(R.string.im_withdrawal_amount)
                bubbleView?.setOnClickListener {
                }
                bubbleView?.addView(groupLayout)
            }
            else -> {}
        }
    }

    /**
     * Rebuilds the content area from scratch: removeAllViews drops rows from any earlier call,
     * then one CusTextItem per entry is added in map order, with labels at size 13 in the sub-text
     * color and values at size 15.
     */
    private fun setContentData(lltContent: LinearLayout, map: Map<String, String>) {
        lltContent.removeAllViews()
        for (mutableEntry in map){
            val cusTextItem = CusTextItem(lltContent.context)
            cusTextItem.setFieldColor(R.color.theme_sub_text_color)
            cusTextItem.setFieldSize(13f)
            cusTextItem.setField(mutableEntry.key)
            cusTextItem.setValue(mutableEntry.value)
            cusTextItem.setValueSize(15f)
            lltContent.addView(cusTextItem)
        }
    }

}
