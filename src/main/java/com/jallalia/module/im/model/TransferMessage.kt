/*
 * Handles a transfer chat message whose msg is a JSON MsgTransfer, read back through the aliPayRed
 * property on every access. showMessage records the context and inflates a transfer card 256 dp
 * wide into the bubble. It picks side-specific drawables by whether the message was sent by self.
 * makeRedCallBack compares a new status with the stored one, and when they differ it writes the
 * updated payload into msg and the local database, then posts an EventChatRefreshData event.
 * getSummary always returns an empty string, so getSummaryFull does too, while getSummaryTag gives
 * a fixed transfer label.
 */
package com.jallalia.module.im.model

import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.jallalia.im.basic.bean.IMBeanMessage
import com.jallalia.im.basic.bean.MsgTransfer
import com.jallalia.im.basic.event.EventChatRefreshData
import com.jallalia.lib.framework.widget.adapter.base.ViewHolder
import com.jallalia.lib.im.dbsel.IMManagerExt
import com.jallalia.lib.im.utils.JsonUtils
import com.jallalia.lib.utlis.EventBusUtils
import com.jallalia.lib.utlis.LogUtil
import com.jallalia.module.im.R
import com.jallalia.utlis.DensityUtil
import com.jallalia.utlis.Utils

class TransferMessage(message: IMBeanMessage) : BaseMessage() {

    /**
     * Set on each showMessage call, so it holds the context of the last bind.
     */
    private var context: Context? = null

    override fun getSummaryFull(): String {
        return summary
    }

    override fun getSummaryTag(): String {
        return Utils.getContext().getString(R.string.im_summary_transfer)
    }

    override fun getSummary(): String {
        if (aliPayRed != null) {

        }
        return ""
    }

    init {
        setMessage(message)
    }

    override fun showMessage(bubbleView: RelativeLayout, context: Context, holder: ViewHolder) {
        this.context = context
        val inflate = LayoutInflater.from(context).inflate(R.layout.item_msg_transfer, null)
        val tvTitle = inflate.findViewById<View>(R.id.tv_title) as TextView
        val ivIcon = inflate.findViewById<View>(R.id.iv_icon) as ImageView
        val tvStatus = inflate.findViewById<View>(R.id.tv_status) as TextView
        val alipayRedInfo: MsgTransfer? = aliPayRed
        if (alipayRedInfo != null) {
            // Outgoing transfers use the "to" layers and incoming ones the "from" layers, each in
            // a plain variant and a "has" variant.
            val colorChooseIos: Int
            val colorChooseClaiming: Int
            if (isSelf) {
                colorChooseIos = R.drawable.layer_transfer_to
                colorChooseClaiming = R.drawable.layer_transfer_has_to
            } else {
                colorChooseIos = R.drawable.layer_transfer_from
                colorChooseClaiming = R.drawable.layer_transfer_has_from
            }
        }
        bubbleView.addView(inflate)
        bubbleView.setOnClickListener {}
        // The width is set after addView because the parentless inflated root only gets layout
        // params when the bubble adds it; 256 dp is converted to pixels for the screen density.
        inflate.layoutParams.width = DensityUtil.dp2px(context, 256)
        initTimerClear(holder)
    }

    /**
     * The payload is sent on only when the incoming status differs from the stored one or there is
     * no payload; for example, stored 1 with incoming 1 does nothing, while incoming 2 sets status
     * to 2 and saves.
     */
    private fun makeRedCallBack(status: Int) {
        LogUtil.e("------------$status")
        val red = aliPayRed
        if (red != null && status == red.status) {

        } else {
            if (red != null)
                red.status = status
            sendRedNor(red)
        }
    }

    private fun sendRedNor(red: MsgTransfer?) {
        LogUtil.e("$red")
        // Serialises the payload, stores it in this message's row by dbId, then posts a refresh
        // event carrying the message.
        message?.msg = JsonUtils.getJsonStr(red!!)
        IMManagerExt.getInstance().messageManager.updateMessageInfo(message?.dbId!!, null, null, message?.msg)
        EventBusUtils.post(EventChatRefreshData(message))
    }

    override fun onClearTimerViewBg(viewHolder: ViewHolder): Boolean {
        return false
    }

    val aliPayRed: MsgTransfer?
        get() {
            // Each access parses a new MsgTransfer, and an empty or malformed msg is logged and
            // gives null, so status changes last only once sendRedNor writes them back into msg.
            var msg = message?.msg
            if (!TextUtils.isEmpty(msg)) {
                try {
                    return JsonUtils.getDefaultGson().fromJson(msg, MsgTransfer::class.java)
                } catch (e: Exception) {
                    e.printStackTrace()
                }

            }
            return null
        }
}
