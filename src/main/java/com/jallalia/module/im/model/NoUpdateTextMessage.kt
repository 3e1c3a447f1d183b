/*
 * Renders a message whose type this build cannot display as a plain grey 14sp line on a
 * transparent bubble. The text comes from getSummary, not from the message body, and it differs
 * for NONEAPP messages versus all other types.
 */
package com.jallalia.module.im.model

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.RelativeLayout

import androidx.core.content.ContextCompat

import com.jallalia.im.basic.bean.IMBeanMessage
import com.jallalia.im.basic.enums.chat.IMElemType
import com.jallalia.lib.framework.widget.adapter.base.ViewHolder
import com.jallalia.module.im.R
import com.jallalia.module.im.widget.linktext.AutoLinkTextView
import com.jallalia.utlis.Utils

import org.jetbrains.anko.backgroundResource

/**
 * 版本不识别的消息类型
 */
class NoUpdateTextMessage : BaseMessage {
    override fun getSummary(): String {
        // NONEAPP gets a not-supported-in-app notice; any other type gets the update hint that
        // MessageFactory also writes into the body.
        return if (message?.contentType == IMElemType.NONEAPP) {
            Utils.getContext().getString(R.string.im_msg_not_support_in_app)
        } else {
            Utils.getContext().getString(R.string.im_version_update_hint)
        }
    }

    constructor(msg: IMBeanMessage) {
        this.message = msg
    }

    override fun showMessage(bubbleView: RelativeLayout, context: Context, holder: ViewHolder) {
        // Only the text view from the text-message layout is used; the rest of the inflated layout
        // is discarded.
        val tv = LayoutInflater.from(context).inflate(R.layout.item_msg_text, null).findViewById<View>(R.id.tv_msg) as AutoLinkTextView
        tv.setTextColor(ContextCompat.getColor(context, R.color.gray_768196))
        tv.text = getSummary()
        tv.setPadding(0, 0, 0, 0)
        tv.textSize = 14f
        // The transparent background and zero padding make the line read as a notice rather than a
        // chat bubble.
        bubbleView.backgroundResource = R.color.transparent
        bubbleView.addView(tv)
    }
}
