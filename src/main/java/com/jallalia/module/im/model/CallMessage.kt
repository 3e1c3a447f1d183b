/*
 * Renders a voice or group call record as a chat bubble and builds new outgoing call records. Each
 * record's payload is a BeanRtcMsg serialized to JSON in message.msg. The data constructor writes
 * it, getCall reads it back, and showMessage uses the parsed status, duration and sender side to
 * pick the label, icon, padding and colour. Tapping the bubble clears a pending call-back flag,
 * writes the updated JSON back to the message store, and starts a new call through the presenter.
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
import com.jallalia.module.im.R
import com.jallalia.module.im.presenter.VoicecallPresenter
import com.jallalia.module.rtcui.constants.RtcMsgCons
import com.jallalia.utlis.TimeUtils
import com.jallalia.utlis.Utils
import com.jallalia.utlis.extend.dpx
import com.tencent.mars.xlog.Mloger

open class CallMessage : BaseMessage {
    /**
     * Created lazily, so the presenter exists only once a bubble is tapped.
     */
    private val mVideoCall: VoicecallPresenter by lazy {
        VoicecallPresenter()
    }

    constructor(message: IMBeanMessage) {
        this.message = message
    }

    /**
     * Builds a record for the local user: isSelf is true and the timestamp comes from the server
     * clock rather than the device.
     */
    constructor(
        channel: String = "",
        token: String = "",
        status: Int,
        time: Long = 0,
        callId: String,
        ids: String = ""
    ) {
        message = IMBeanMessage()
        //将通话对象转为JSON字符串
        message?.msg = JsonUtils.getJsonStr(
            BeanRtcMsg(
                channel,
                token,
                status,
                time,
                callId,
                ids = ids
            )
        )
        // A non-empty ids string marks a group call; the default empty string yields a one-to-one
        // Call.
        message?.contentType =
            if (TextUtils.isEmpty(ids)) IMElemType.Call else IMElemType.GroupCall
        message?.isSelf = true
        message?.createTime = TimeUtils.getServerMillis()
    }

    override fun getSummary(): String {
        return Utils.getContext().getString(R.string.im_summary_voice_call)
    }

    /**
     * Parses message.msg back into a BeanRtcMsg. It returns null when msg is null or empty or when
     * Gson throws, so callers must handle a missing payload.
     */
    private fun getCall(): BeanRtcMsg? {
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
        // Inflated without a parent, so the root's layout params are not applied; the view is
        // attached to bubbleView at the end.
        val itemView: View = inflater.inflate(R.layout.item_msg_call, null)
        // The status indicator is looked up on the row holder, not in the inflated item, and may
        // be null.
        val ivStatus: ImageView? = holder.getView(R.id.iv_status)
        val tvName: TextView = itemView.findViewById(R.id.tv_name)
        val call = getCall()
        Mloger.d("Rtc callMessage = $call")
        // With no parsed payload, no text, icon or click handler is set, but the bubble background
        // is still applied and the empty item is attached.
        if (call != null) {
            // The status label depends on which side sent the record. Only a call that ended after
            // connecting gets a space and its formatted duration from call.time appended.
            tvName.text =
                RtcMsgCons.getRtcMsgByStatus(call.status, isSelf) + if (call.status == RtcMsgCons.RTC_END_AFTER_CONNECTED) " " + TimeUtils.getTimeByDate(
                    call.time
                ) else ""
            // The sender's own bubbles put the icon on the right with wider left padding; received
            // ones mirror this.
            if (isSelf) {
                tvName.setCompoundDrawablesWithIntrinsicBounds(
                    0,
                    0,
                    R.drawable.chat_icon_voicecall,
                    0
                )
                tvName.setPadding(dpx(20), tvName.paddingTop, dpx(12), tvName.paddingBottom)
                tvName.setTextColor(ContextCompat.getColor(context, R.color.gray_23242B))
            } else {
                // Cancelled or busy calls received from the other side are shown with the tip icon
                // and red text.
                if (call.status == RtcMsgCons.RTC_CANCEL || call.status == RtcMsgCons.RTC_CALLEE_BUSY) {
                    tvName.setCompoundDrawablesWithIntrinsicBounds(
                        R.drawable.chat_icon_voicecall_tip,
                        0,
                        0,
                        0
                    )
                    tvName.setPadding(dpx(12), tvName.paddingTop, dpx(20), tvName.paddingBottom)
                    tvName.setTextColor(ContextCompat.getColor(context, R.color.red_fb5858))
                } else {
                    tvName.setCompoundDrawablesWithIntrinsicBounds(
                        R.drawable.chat_icon_voicecall,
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
                if (call.needCallBack) {
                    call.needCallBack = false
                    ivStatus?.visibility = View.GONE
                    IMManagerExt.getInstance().messageManager.updateMessageInfo(
                        message?.dbId!!, null, null, JsonUtils.getJsonStr(call)
                    )
                }
                // Always starts a call back to chatId after any flag handling; a null chatId
                // throws here.
                mVideoCall.goRtcSingleVoice(
                    context,
                    message?.chatId!!,
                    "session",
                    IMElemType.Call
                )
            }
            Mloger.d("Rtc ivStatus = ${ivStatus?.visibility} $ivStatus isSelf = ${message?.isSelf}")
        }
        bubbleView.setBackgroundResource(if (isSelf) R.drawable.rect_chat_bubble_self else R.drawable.rect_chat_bubble_friend)
        bubbleView.addView(itemView)
        initTimerClear(holder)
    }

    override fun onClearTimerViewBg(viewHolder: ViewHolder): Boolean = false
}
