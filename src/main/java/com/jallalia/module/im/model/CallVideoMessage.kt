/*
 * Renders a one-to-one video call record as a chat bubble and builds new outgoing ones. It follows
 * the same pattern as the voice call bubble: the data constructor serializes a BeanRtcMsg to JSON
 * in message.msg, and getCard parses it back. showMessage turns the status, duration and sender
 * side into the label and styling. Tapping clears a pending call-back flag, persists the updated
 * JSON, and launches a video call to the same chat.
 */
package com.jallalia.module.im.model

import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.jallalia.im.basic.bean.IMBeanMessage
import com.jallalia.im.basic.enums.chat.IMElemType
import com.jallalia.lib.api.rtc.BeanRtcMsg
import com.jallalia.lib.framework.widget.adapter.base.ViewHolder
import com.jallalia.lib.im.dbsel.IMManagerExt
import com.jallalia.lib.im.utils.JsonUtils
import com.jallalia.lib.utlis.LogUtil
import com.jallalia.lib.utlis.TimeUtils
import com.jallalia.module.im.R
import com.jallalia.module.im.presenter.VoicecallPresenter
import com.jallalia.module.rtcui.constants.RtcMsgCons
import com.jallalia.utlis.Utils
import com.jallalia.utlis.extend.dpx

open class CallVideoMessage : BaseMessage {
    /**
     * Built on first use, which only happens inside the click handler.
     */
    private val mVideoCall: VoicecallPresenter by lazy {
        VoicecallPresenter()
    }

    constructor(message: IMBeanMessage) {
        this.message = message
    }

    /**
     * Creates a record marked as sent by the local user and stamped with server time. No group ids
     * are taken, so the type is always CallVideo.
     */
    constructor(
        channel: String = "",
        token: String = "",
        status: Int,
        time: Long = 0,
        callId: String
    ) {
        message = IMBeanMessage()
        //将通话对象转为JSON字符串
        message?.msg = JsonUtils.getJsonStr(
            BeanRtcMsg(
                channel,
                token,
                status,
                time,
                callId
            )
        )
        message?.contentType = IMElemType.CallVideo
        message?.isSelf = true
        message?.createTime = TimeUtils.getServerMillis()
    }

    override fun getSummary(): String {
        return Utils.getContext().getString(R.string.im_summary_video_call)
    }

    /**
     * Public parser for the stored payload. It gives null for an empty msg or malformed JSON,
     * printing the exception instead of rethrowing.
     */
    fun getCard(): BeanRtcMsg? {
        val str: String? = message?.msg
        var msg: BeanRtcMsg? = null
        if (!TextUtils.isEmpty(str)) {
            try {
                msg = JsonUtils.getDefaultGson().fromJson(str, BeanRtcMsg::class.java)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        return msg
    }

    override fun showMessage(bubbleView: RelativeLayout, context: Context, holder: ViewHolder) {
        val inflater = LayoutInflater.from(context)
        // Uses the same layout as the voice call bubble; only the drawables set below differ.
        val itemView: View = inflater.inflate(R.layout.item_msg_call, null)
        // Fetched from the holder, so it may be absent and is only touched through safe calls.
        val ivStatus: ImageView? = holder.getView(R.id.iv_status)
        val tvName: TextView = itemView.findViewById(R.id.tv_name)
        val card = getCard()
        LogUtil.d("Agora callMessage = $card")
        // A null payload leaves the item blank and without a click handler from this method, yet
        // the background and item are still applied below.
        if (card != null) {
            // Only status RTC_END_AFTER_CONNECTED appends " " plus the formatted duration; for
            // example, a cancelled call shows just its label.
            tvName.text =
                RtcMsgCons.getRtcMsgByStatus(card.status, isSelf) + if (card.status == RtcMsgCons.RTC_END_AFTER_CONNECTED) " " + TimeUtils.getTimeByDate(
                    card.time
                ) else ""
            if (isSelf) {
                tvName.setCompoundDrawablesWithIntrinsicBounds(
                    0,
                    0,
                    R.drawable.chat_icon_videocall,
                    0
                )
                tvName.setPadding(dpx(20), tvName.paddingTop, dpx(12), tvName.paddingBottom)
                tvName.setTextColor(ContextCompat.getColor(context, R.color.gray_23242B))
            } else {
                // Received cancelled or busy calls get the tip icon and red text; every other
                // received status uses the normal icon and grey.
                if (card.status == RtcMsgCons.RTC_CANCEL || card.status == RtcMsgCons.RTC_CALLEE_BUSY) {
                    tvName.setCompoundDrawablesWithIntrinsicBounds(
                        R.drawable.chat_icon_videocall_tip,
                        0,
                        0,
                        0
                    )
                    tvName.setPadding(dpx(12), tvName.paddingTop, dpx(20), tvName.paddingBottom)
                    tvName.setTextColor(ContextCompat.getColor(context, R.color.red_fb5858))
                } else {
                    tvName.setCompoundDrawablesWithIntrinsicBounds(
                        R.drawable.chat_icon_videocall,
                        0,
                        0,
                        0
                    )
                    tvName.setPadding(dpx(12), tvName.paddingTop, dpx(20), tvName.paddingBottom)
                    tvName.setTextColor(ContextCompat.getColor(context, R.color.gray_23242B))
                }
            }

            bubbleView.setOnClickListener {
                //回拨逻辑，取消已读，通话并且回拨
                if (card.needCallBack) {
                    card.needCallBack = false
                    ivStatus?.visibility = View.GONE
                    IMManagerExt.getInstance().messageManager.updateMessageInfo(
                        message?.dbId!!, null, null, JsonUtils.getJsonStr(card)
                    )
                }
                // Passes CallVideo as the type and requires a non-null chatId.
                mVideoCall.goRtcSingleVoice(
                    context,
                    message?.chatId!!,
                    "session",
                    IMElemType.CallVideo
                )
            }
        }
        bubbleView.setBackgroundResource(if (isSelf) R.drawable.rect_chat_bubble_self else R.drawable.rect_chat_bubble_friend)
        bubbleView.addView(itemView)
        // Called after the item is attached, in the same order as the voice bubble.
        initTimerClear(holder)
    }

    override fun onClearTimerViewBg(viewHolder: ViewHolder): Boolean = false
}
