/*
 * Shows a forwarded bundle of chat messages as a card with a title and a content line, parsed on
 * demand from the message's JSON body into MsgMerge. Tapping the card opens MergeMsgActivity with
 * the parsed bundle and the message's server id. Both summaries give the same localized
 * chat-record label.
 */
package com.jallalia.module.im.model

import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.widget.RelativeLayout

import com.jallalia.im.basic.bean.IMBeanMessage
import com.jallalia.im.basic.bean.MsgMerge
import com.jallalia.lib.framework.widget.adapter.base.ViewHolder
import com.jallalia.lib.im.utils.JsonUtils
import com.jallalia.lib.widget.face.QDQQFaceView
import com.jallalia.module.im.R
import com.jallalia.module.im.ui.chat.MergeMsgActivity
import com.jallalia.utlis.Utils

class MergeMessage : BaseMessage {
    constructor(message: IMBeanMessage) {
        this.message = message
    }

    /**
     * Null when the body is empty or fails to parse; the exception is printed.
     */
    val merge: MsgMerge?
        get() {
            message?.msg.let {
                if (!TextUtils.isEmpty(it)) {
                    try {
                        return JsonUtils.getDefaultGson().fromJson(it, MsgMerge::class.java)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }
            return null
        }

    override fun showMessage(bubbleView: RelativeLayout, context: Context, holder: ViewHolder) {
        val rlCard = LayoutInflater.from(context).inflate(R.layout.item_msg_merge, bubbleView, false)
        val tvTitle = rlCard.findViewById<QDQQFaceView>(R.id.tv_title)
        val tvContent = rlCard.findViewById<QDQQFaceView>(R.id.tv_content)

        val merge = this.merge
        // The title, content and click handler are set only when the body parsed; otherwise an
        // empty card is shown.
        merge?.let {
            tvTitle.text = merge.title
            tvContent.text = merge.content

            bubbleView.setOnClickListener {
                MergeMsgActivity.go(context, merge, message?.serverId!!, 0)
            }
        }
        // The card background depends on whether this user sent the message.
        bubbleView.setBackgroundResource(if (isSelf()) R.drawable.layer_card_to else R.drawable.layer_card_from)
        bubbleView.addView(rlCard)
        initTimerClear(holder)
    }

    override fun getSummary(): String {
        return Utils.getContext().getString(R.string.im_chat_record)
    }

    override fun getSummaryFull(): String {
        return getSummary()
    }

}
