/*
 * Handles a plain-text chat message whose msg field holds the text itself. It can wrap an existing
 * message or build a new outgoing one from a string. showMessage renders the text with emoji
 * handling and clickable URL and phone links, then hands long-press handling to dealWithLongClick.
 * The summary and the full summary are both the raw text.
 */
package com.jallalia.module.im.model

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.widget.RelativeLayout
import android.widget.TextView

import com.jallalia.im.basic.bean.IMBeanMessage
import com.jallalia.im.basic.enums.chat.IMElemType
import com.jallalia.lib.framework.widget.adapter.base.ViewHolder
import com.jallalia.lib.sticket.utils.EmojixUtils
import com.jallalia.lib.utlis.TimeUtils
import com.jallalia.module.im.R
import com.jallalia.module.im.widget.linktext.AutoLinkMode
import com.jallalia.module.im.widget.linktext.AutoLinkTextView

/**
 * 纯文本消息
 * 1.文本消息需要判断是否超链接可点击
 * 2.文本消息需要判断转表情
 *
 * String 类型消息 类容为 文字和超链接
 */
open class TextMessage : SelectableMessage {

    override fun getSummaryFull(): String {
        return summary
    }

    override fun getSummary(): String {
        // A null message or a null msg gives an empty string.
        return message?.msg ?: ""
    }


    constructor(message: IMBeanMessage) {
        setMessage(message)
    }

    /**
     * Builds a local outgoing message: typed Text, marked as sent by self, and timestamped with
     * server time instead of the device clock.
     */
    constructor(msg: String) {
        setMessage(IMBeanMessage())
        message?.msg = msg
        message?.contentType = IMElemType.Text
        message?.self = true
        message?.createTime = TimeUtils.getServerMillis()
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun showMessage(bubbleView: RelativeLayout, context: Context, holder: ViewHolder) {
        val inflate = LayoutInflater.from(context).inflate(R.layout.item_msg_text, null)
        val textView = inflate.findViewById<AutoLinkTextView>(R.id.tv_msg)
        EmojixUtils.wrapView(textView)
        textView.isDestroy(false)
        textView.addAutoLinkMode(AutoLinkMode.MODE_URL, AutoLinkMode.MODE_PHONE)
        textView.setText(summary, TextView.BufferType.SPANNABLE)
        bubbleView.addView(textView)
        // The bubble takes the taps, while the text view gives up its own click and long-click
        // handling; duplicateParentState lets the text view show the bubble's pressed state.
        bubbleView.isClickable = true
        textView.isClickable = false
        textView.isLongClickable = false
        textView.isDuplicateParentStateEnabled = true
        // Link taps get an empty handler here.
        textView.setAutoLinkOnClickListener { autoLinkMode, url -> }
        // Long-press is handled with the full summary text, and the final flag is passed as false.
        dealWithLongClick(textView, bubbleView, summary, false)
        initTimerClear(holder)
    }

}
