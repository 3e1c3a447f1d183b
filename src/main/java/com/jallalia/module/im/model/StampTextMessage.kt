/*
 * Renders a poke message as a text message with an icon drawn to the left of the text.
 */
package com.jallalia.module.im.model

import android.content.Context
import android.widget.RelativeLayout
import android.widget.TextView

import com.jallalia.im.basic.bean.IMBeanMessage
import com.jallalia.im.basic.enums.chat.IMElemType
import com.jallalia.lib.framework.widget.adapter.base.ViewHolder
import com.jallalia.module.im.R

class StampTextMessage : TextMessage {

    constructor(msg: IMBeanMessage) : super(msg)

    /**
     * Builds an outgoing poke with fixed preset text, then retags the inherited message's content
     * type as Stamp.
     */
    constructor() : super(" 戳一戳，快来聊天") {
        message?.contentType = IMElemType.Stamp
    }

    override fun showMessage(bubbleView: RelativeLayout, context: Context, holder: ViewHolder) {
        // The icon is set after the base rendering has filled tv_msg.
        super.showMessage(bubbleView, context, holder)
        (holder.getView(R.id.tv_msg) as TextView).setCompoundDrawablesWithIntrinsicBounds(
            R.drawable.msg_icon_chuoyichuo,
            0,
            0,
            0
        )
    }

}
