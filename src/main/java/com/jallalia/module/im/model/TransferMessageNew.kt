/*
 * Renders a transfer chat message by parsing the message's JSON body into a MsgTransfer. The
 * bubble background and status text are chosen from the sender side, the wallet-transfer content
 * type and the transfer status. getAliPayRed re-parses the JSON on every call instead of caching
 * it, so views and clicks always follow the current msg string. makeRedCallBack writes a changed
 * status back into that JSON, stores it through the message manager by database id and posts a
 * chat refresh event. Tapping the bubble opens the receipt detail screen, for single conversations
 * only.
 */
package com.jallalia.module.im.model

import android.app.Activity
import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.jallalia.im.basic.bean.IMBeanMessage
import com.jallalia.im.basic.bean.MsgTransfer
import com.jallalia.im.basic.enums.chat.IMConversationType
import com.jallalia.im.basic.enums.chat.IMElemType
import com.jallalia.im.basic.event.EventChatRefreshData
import com.jallalia.lib.extend.visible
import com.jallalia.lib.framework.widget.adapter.base.ViewHolder
import com.jallalia.lib.im.dbsel.IMManagerExt
import com.jallalia.lib.im.utils.JsonUtils
import com.jallalia.lib.red.ui.wallet.transfer.NewReceiptDetailActivity
import com.jallalia.lib.utlis.EventBusUtils
import com.jallalia.module.im.R
import com.jallalia.utlis.DensityUtil
import com.jallalia.utlis.Utils
import com.tencent.mars.xlog.Mloger

class TransferMessageNew(message: IMBeanMessage) : BaseMessage() {

    /**
     * Replaced on each showMessage call with the context of the view being bound.
     */
    private var context: Context? = null

    init {
        setMessage(message)
    }

    override fun showMessage(bubbleView: RelativeLayout, context: Context, holder: ViewHolder) {
        this.context = context
        // Inflated with no parent, so rootView has no layout params until addView below supplies
        // them; that is why the width is set only after addView.
        val rootView = LayoutInflater.from(context).inflate(R.layout.item_msg_transfer, null)
        val tvTitle = rootView.findViewById<View>(R.id.tv_title) as TextView
        val ivIcon = rootView.findViewById<View>(R.id.iv_icon) as ImageView
        val tvStatus = rootView.findViewById<View>(R.id.tv_status) as TextView
        val tvType = rootView.findViewById<View>(R.id.tv_type) as TextView
        ivIcon.visible()
        // When msg is empty or not valid transfer JSON this block is skipped, leaving the
        // background and status text as the layout defines them.
        getAliPayRed()?.let {
            // 钱包转账
            if (isMoTransfer()) {
                tvType.text = "钱包转账"
            }
            // 待接收
            val waitingIcon = if (isSelf()) {
                if (isMoTransfer()) R.drawable.layer_mo_transfer_to else R.drawable.layer_transfer_to
            } else {
                if (isMoTransfer()) R.drawable.layer_mo_transfer_from else R.drawable.layer_transfer_from
            }
            // 已领取/接收
            val receivedIcon = if (isSelf()) {
                if (isMoTransfer()) R.drawable.layer_mo_transfer_has_to else R.drawable.layer_transfer_has_to
            } else {
                if (isMoTransfer()) R.drawable.layer_mo_transfer_has_from else R.drawable.layer_transfer_has_from
            }
            // the bubble shows whether the transfer was taken (1) or sent back (6)
            bubbleView.setBackgroundResource(if (it.status == 0) waitingIcon else receivedIcon)
            // Statuses other than 1 and 6 leave the label empty, for example status 0.
            tvStatus.text = when (it.status) {
                1 -> context.getString(R.string.red_received)
                6 -> context.getString(R.string.red_refunded)
                else -> ""
            }
        }
        bubbleView.addView(rootView)
        bubbleView.setOnClickListener {
            // Other conversation types get no detail screen, so the click does nothing.
            if (type == IMConversationType.Single) {
                // Parses the JSON again at click time, so a status changed after binding is the
                // one passed; the context must be an Activity or the cast throws.
                getAliPayRed()?.let { NewReceiptDetailActivity.go(context as Activity, it.no, it.status, isMoTransfer()) }
            }
        }
        rootView.layoutParams.width = DensityUtil.dp2px(context, 256)
        initTimerClear(holder)
    }

    /**
     * Persists only a real change: a status equal to the stored one returns before any write or
     * event.
     */
    private fun makeRedCallBack(status: Int) {
        Mloger.e("------------$status")
        val aliPayRed = getAliPayRed()
        aliPayRed?.let {
            if (status == it.status) {
                return
            } else {
                it.status = status
            }
        }
        sendRedNor(aliPayRed)
    }

    private fun sendRedNor(red: MsgTransfer?) {
        Mloger.e(red.toString())
        // Overwrites the message body with the re-serialised transfer, so later getAliPayRed calls
        // see the new status.
        message?.msg = JsonUtils.getJsonStr(red!!)
        IMManagerExt.getInstance().getMessageManager().updateMessageInfo(
            message?.dbId!!,
            null,
            null,
            message?.msg
        )
        // Posted after the database update, so the refreshed chat sees the stored status.
        EventBusUtils.post(EventChatRefreshData(message))
    }

    fun getAliPayRed(): MsgTransfer? {
        var aliPayRed: MsgTransfer? = null
        val msg = message?.msg
        // A null or empty body returns null without calling Gson; a parse error is printed and
        // also yields null.
        if (!TextUtils.isEmpty(msg)) {
            try {
                aliPayRed = JsonUtils.getDefaultGson().fromJson(msg, MsgTransfer::class.java)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        return aliPayRed
    }

    override fun getSummaryFull(): String {
        // Delegates to getSummary, which returns an empty string, so the full summary is empty
        // too.
        return getSummary()
    }

    override fun getSummaryTag(): String {
        return Utils.getContext().getString(R.string.im_summary_transfer)
    }

    override fun getSummary(): String {
        return ""
    }


    override fun onClearTimerViewBg(viewHolder: ViewHolder): Boolean {
        return false
    }

    private fun isMoTransfer(): Boolean {
        // True selects the mo_ drawables and the wallet-transfer label.
        return message?.contentType == IMElemType.JrWalletTransfer;
    }

}
