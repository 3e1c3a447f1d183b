/*
 * Presents a chat message whose body is a MsgAt serialized as JSON in the wrapped IMBeanMessage's
 * msg field. One constructor wraps a received message, and the other builds an outgoing one from
 * text, a user id and extra data. Every read goes through getAtText, which reparses the JSON on
 * each call, so showMessage and both summaries reflect the current msg string.
 */
package com.jallalia.module.im.model

import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import com.jallalia.im.basic.bean.IMBeanMessage
import com.jallalia.im.basic.bean.MsgAt
import com.jallalia.im.basic.enums.chat.IMElemType
import com.jallalia.lib.framework.widget.adapter.base.ViewHolder
import com.jallalia.lib.im.utils.JsonUtils
import com.jallalia.lib.im.utils.MessageTextManager
import com.jallalia.lib.sticket.utils.EmojixUtils
import com.jallalia.lib.utlis.TimeUtils
import com.jallalia.module.im.R
import com.jallalia.module.im.widget.linktext.AutoLinkMode
import com.jallalia.module.im.widget.linktext.AutoLinkTextView
import com.jallalia.utlis.Utils

class AtTextMessage : SelectableMessage {

    constructor(message: IMBeanMessage) {
        this.message = message
    }

    /**
     * Builds a self-sent At message stamped with server time; every "-1" substring is stripped
     * from userId before serializing, e.g. "42-1" becomes "42".
     */
    constructor(msg: String, userId: String, extra: String) {
        message = IMBeanMessage()
        message?.run {
            this.msg = JsonUtils.getJsonStr(MsgAt(msg, userId.replace("-1", "")))
        }
        message?.contentType = IMElemType.At
        message?.isSelf = true
        message?.extra = extra
        message?.createTime = TimeUtils.getServerMillis()
    }

    override fun showMessage(bubbleView: RelativeLayout, context: Context, holder: ViewHolder) {
        val root = LayoutInflater.from(context).inflate(R.layout.item_msg_text, null)
        val tv_msg = root.findViewById<View>(R.id.tv_msg) as AutoLinkTextView
        //设置显示表情
        EmojixUtils.wrapView(tv_msg)
        tv_msg.addAutoLinkMode(AutoLinkMode.MODE_URL,AutoLinkMode.MODE_PHONE)
        val content = getAtText()
        setBubbleTextColor(tv_msg)
        // The load-more prompt appears only while bigUrl is non-empty and isDown is null or false;
        // once isDown is true the plain content is shown and the text view is not clickable.
        if (!TextUtils.isEmpty(content?.bigUrl) &&( content?.isDown == null || content?.isDown == false)) {
            tv_msg.setText(
                    content?.content + "\n" + Utils.getContext().getString(R.string.im_click_to_load_more),
                    Utils.getContext().getString(R.string.im_click_to_load_more),
                    TextView.BufferType.SPANNABLE
            )
            // Tapping hands the whole message to MessageTextManager.updateContentToAll.
            tv_msg.setOnClickListener { MessageTextManager.getInstance().updateContentToAll(message) }
            tv_msg.isClickable = true
        } else {
            tv_msg.setText(
                    content?.content,
                    TextView.BufferType.SPANNABLE
            )
            tv_msg.isClickable = false
        }

        bubbleView.addView(root)
        bubbleView.isClickable = true
        // The text view takes no long presses itself and mirrors the bubble's pressed state; long
        // presses go through dealWithLongClick, which gets an empty string when parsing failed.
        tv_msg.isLongClickable = false
        tv_msg.isDuplicateParentStateEnabled = true
        tv_msg.setAutoLinkOnClickListener { _, _ ->
        }

        dealWithLongClick(tv_msg, bubbleView, content?.content ?: "", false)
        initTimerClear(holder)
    }

    override fun getSummary(): String {
        return getAtText()?.content ?: ""
    }

    override fun getSummaryFull(): String {
        return getSummary()
    }

    /**
     * Returns null when msg is empty or is not valid MsgAt JSON; the error is printed and
     * swallowed, so getSummary then yields an empty string.
     */
    fun getAtText(): MsgAt? {
        var content: MsgAt? = null
        val msg = message?.msg
        if (!TextUtils.isEmpty(msg)) {
            try {
                content = JsonUtils.getDefaultGson().fromJson(msg, MsgAt::class.java)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        return content
    }
}
