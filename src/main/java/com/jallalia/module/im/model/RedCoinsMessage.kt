/*
 * Wraps a chat message whose payload is a JSON-encoded MsgAliPayRed kept in the message's msg
 * field, and renders it as a red-packet bubble. One constructor adopts an existing IMBeanMessage;
 * the other builds a new outgoing message for the current user. showMessage reads the payload
 * through aliPayRed, inflates the bubble layout, picks sender-side or receiver-side backgrounds,
 * shows the amount only in qualifying group chats, and maps the status code to icon, text and
 * background. The summary methods return a fixed label, with the full form adding the packet
 * title.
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
import com.jallalia.im.basic.bean.MsgAliPayRed
import com.jallalia.im.basic.enums.chat.IMConversationType
import com.jallalia.im.basic.enums.chat.IMElemType
import com.jallalia.lib.extend.gone
import com.jallalia.lib.extend.toBoolean
import com.jallalia.lib.extend.visible
import com.jallalia.lib.framework.widget.adapter.base.ViewHolder
import com.jallalia.lib.im.IMGroupManager
import com.jallalia.lib.im.utils.JsonUtils
import com.jallalia.lib.red.utils.RedUtils
import com.jallalia.lib.utlis.ProhibitionUtils
import com.jallalia.lib.utlis.TimeUtils
import com.jallalia.lib.utlis.UserInfoUtils
import com.jallalia.module.im.R
import com.jallalia.utlis.DensityUtil
import com.jallalia.utlis.Utils

/**
 * 红包消息
 */
class RedCoinsMessage : BaseMessage {
    /**
     * Holds the context from the most recent showMessage call.
     */
    private var context: Context? = null

    constructor(message: IMBeanMessage) : super() {
        this.setMessage(message)
    }

    /**
     * Builds a self-sent message; the payload status starts at 0, which showMessage handles in its
     * else branch.
     */
    constructor(title: String, no: String, type: Int? = null, amount: Int? = null) {
        setMessage(IMBeanMessage())
        message?.let {
            it.msg = JsonUtils.getJsonStr(MsgAliPayRed(no, title, 0, type, amount))
        }
        message?.let {
            it.contentType = IMElemType.CoinsRed
        }
        message?.let {
            // Falls back to 0 when the current user has no id.
            it.contactId = UserInfoUtils.getInstance().userId ?: 0L
        }
        message?.let {
            it.isSelf = true
        }
        message?.let {
            it.createTime = TimeUtils.getServerMillis()
        }
    }

    override fun showMessage(bubbleView: RelativeLayout, context: Context, holder: ViewHolder) {
        this.context = context
        val view = LayoutInflater.from(context).inflate(R.layout.item_msg_red, null)
        val title: TextView = view.findViewById(R.id.tv_title)
        val icon: ImageView = view.findViewById(R.id.iv_icon)
        val status: TextView = view.findViewById(R.id.tv_status)
        val amount: TextView = view.findViewById(R.id.tv_amount)
        // The getter reparses the JSON on every read, so it is read once here; the branches and
        // the click listener then share one object. If it is null, no field is filled, but the
        // view is still added and sized.
        val red = aliPayRed
        red?.let {
            val bgUnReceived: Int
            val bgReceived: Int
            // Outgoing bubbles use the "to" drawables and incoming ones the "from" drawables; each
            // side has an unreceived and a received variant.
            if (isSelf) {
                bgUnReceived = R.drawable.layer_red_to
                bgReceived = R.drawable.layer_red_has_to
            } else {
                bgUnReceived = R.drawable.layer_red_from
                bgReceived = R.drawable.layer_red_has_from
            }
            // The amount is shown only when the chat is a group and that group's showRedAmount
            // converts to true; one-to-one chats always hide it.
            if (message?.type == IMConversationType.Group) {
                val groupInfo = IMGroupManager.getInstance().getGroupInfoById(message?.chatId)
                if (groupInfo != null && groupInfo.showRedAmount != null && groupInfo.showRedAmount!!.toBoolean()) {
                    amount.visible()
                    amount.text = Utils.getContext().getString(R.string.red_rmb_unit_1, RedUtils.getRealAmountByTwo(it.amount))
                } else {
                    amount.gone()
                }
            } else {
                amount.gone()
            }
            title.text = it.title
            // Status: 1 unreceived, 2 received, 3 all received, 4/5 no permission, otherwise expired
            when (it.status) {
                1 -> {
                    icon.setImageResource(R.drawable.icon_msg_red)
                    // The view is inflated fresh on each call, so only statuses 1 and 2 set alpha,
                    // and the other statuses keep the layout's value.
                    icon.alpha = 1f
                    status.text = Utils.getContext().getString(R.string.im_receive_red)
                    bubbleView.setBackgroundResource(bgUnReceived)
                }
                2 -> {
                    icon.setImageResource(R.drawable.icon_msg_red_open)
                    icon.alpha = 0.5f
                    status.text = Utils.getContext().getString(R.string.im_red_received)
                    bubbleView.setBackgroundResource(bgReceived)
                }
                3 -> {
                    icon.setImageResource(R.drawable.icon_msg_red)
                    status.text = Utils.getContext().getString(R.string.im_red_received_all)
                    bubbleView.setBackgroundResource(bgReceived)
                }
                // Statuses 4 and 5 share the no-permission text and the received background.
                4, 5 -> {
                    icon.setImageResource(R.drawable.icon_msg_red)
                    status.text = Utils.getContext()
                        .getString(R.string.im_red_unavailable_of_permission)
                    bubbleView.setBackgroundResource(bgReceived)
                }
                else -> {
                    icon.setImageResource(R.drawable.icon_msg_red)
                    status.text = Utils.getContext().getString(R.string.im_red_expired)
                    bubbleView.setBackgroundResource(bgReceived)
                }
            }
        }
        bubbleView.addView(view)
        // A tap calls ProhibitionUtils.getProhibition only when the payload is missing or its
        // status is not 2, and the message was not sent by this user. The double-bang operators
        // throw if message or isSelf is null.
        bubbleView.setOnClickListener {
            if (red == null || red.status != 2) {
                if (!message!!.isSelf!!) {
                    ProhibitionUtils.getProhibition()
                }
            }
        }
        // Inflating with a null root leaves layoutParams unset; addView above assigns default
        // params, so the width and height can only be set after it.
        view.layoutParams.width = DensityUtil.dp2px(context, 256)
        view.layoutParams.height = DensityUtil.dp2px(context, 95)
        initTimerClear(holder)
    }

    override fun onClearTimerViewBg(viewHolder: ViewHolder): Boolean {
        return false
    }

    override fun getSummary(): String {
        return Utils.getContext().getString(R.string.im_summary_red)
    }

    override fun getSummaryFull(): String {
        // If the payload is missing or cannot be parsed, only the label is returned.
        return Utils.getContext().getString(R.string.im_summary_red) + (aliPayRed?.title ?: "")
    }

    /**
     * Returns null for empty JSON, and also for malformed JSON after printing the stack trace.
     */
    val aliPayRed: MsgAliPayRed? get() {
        val json = message?.msg
        return if (TextUtils.isEmpty(json)) {
            null
        } else {
            try {
                JsonUtils.getDefaultGson().fromJson(json, MsgAliPayRed::class.java)
            } catch (e: Exception) {
                e.printStackTrace()
                null
            }
        }
    }

}
