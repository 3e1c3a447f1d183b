/*
 * Displays a text reply that quotes an earlier message inside a chat bubble. Each bind inflates a
 * fresh reply layout and places the quoted text in a child view inside it. The quoted text can be
 * collapsed to one line or expanded in full, and that choice is remembered in isShowAll on this
 * object. The reply text is coloured by message direction and gets URL and phone auto-links. When
 * a larger body exists at bigUrl but has not been downloaded, the reply shows a "load more"
 * prompt, and tapping the bubble requests the full content. All content comes from the MsgReply
 * JSON stored in the message, parsed by getReplyText.
 */
package com.jallalia.module.im.model

import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat

import com.jallalia.im.basic.bean.IMBeanMessage
import com.jallalia.im.basic.bean.MsgReply
import com.jallalia.im.basic.enums.chat.IMElemType
import com.jallalia.lib.extend.invisible
import com.jallalia.lib.extend.visible
import com.jallalia.lib.framework.widget.adapter.base.ViewHolder
import com.jallalia.lib.im.IMGroupManager
import com.jallalia.lib.im.utils.JsonUtils
import com.jallalia.lib.im.utils.MessageTextManager
import com.jallalia.lib.sticket.utils.EmojixUtils
import com.jallalia.lib.sticket.widght.EmojiTextView
import com.jallalia.lib.widget.bubble.CusRelativeLayout
import com.jallalia.module.im.R
import com.jallalia.module.im.widget.linktext.AutoLinkMode
import com.jallalia.module.im.widget.linktext.AutoLinkTextView
import com.jallalia.utlis.TimeUtils
import com.jallalia.utlis.Utils

import org.jetbrains.anko.backgroundResource
import org.jetbrains.anko.imageResource
import org.jetbrains.anko.textColor

/**
 * @Description 消息引用消息
 */
@Deprecated("废弃 3.6.0版本")
open class ReplyMessage : SelectableMessage {
    /**
     * Whether the quoted text is expanded; it is kept across rebinds so a recycled row restores
     * the user's choice.
     */
    private var isShowAll = false

    override fun getSummaryFull(): String {
        return summary
    }

    /**
     * The summary is the reply text rc, or an empty string when the payload is missing or cannot
     * be parsed.
     */
    override fun getSummary(): String {
        val replyText = getReplyText()
        return replyText?.rc ?: ""
    }

    constructor(message: IMBeanMessage) : super() {
        setMessage(message)
    }

    /**
     * Builds a new outgoing message locally from a MsgReply. The reply is serialised into msg,
     * typed as Reply, marked as sent by self and stamped with server time.
     */
    constructor(msg: MsgReply) : super() {
        setMessage(IMBeanMessage())
        message?.msg = JsonUtils.getJsonStr(msg)
        message?.contentType = IMElemType.Reply
        message?.isSelf = true
        message?.createTime = TimeUtils.getServerMillis()
    }

    override fun showMessage(bubbleView: RelativeLayout, context: Context, holder: ViewHolder) {
        val textView = LayoutInflater.from(context).inflate(R.layout.item_msg_reply, null)
        val tvSender = textView.findViewById<TextView>(R.id.tv_sender)
        val clReference = textView.findViewById<ConstraintLayout>(R.id.cl_reference)
        val tvReplyC = textView.findViewById<AutoLinkTextView>(R.id.tv_reply_c)
        val ftSend = textView.findViewById<FrameLayout>(R.id.ft_send)
        val ivOpen = textView.findViewById<ImageView>(R.id.iv_open)
        // The bubble background is made transparent because the inflated layout draws its own
        // rounded reference background.
        if (bubbleView is CusRelativeLayout) {
            bubbleView.setUseTransparent(true)
        }
        val contentChild = LayoutInflater.from(context).inflate(R.layout.item_msg_reply_child_text, null)
        val tvSendC = contentChild.findViewById<EmojiTextView>(R.id.tv_send_c)
        // ftSend is cleared before the text child is added, so it holds exactly one content view.
        ftSend.removeAllViews()
        ftSend.addView(contentChild)
        EmojixUtils.wrapView(tvReplyC)
        EmojixUtils.wrapView(tvSender)
        EmojixUtils.wrapView(tvSendC, 0.1)
        tvReplyC.isDestroy(false)
        tvReplyC.addAutoLinkMode(AutoLinkMode.MODE_URL, AutoLinkMode.MODE_PHONE)
        if (!isSelf) {
            clReference.backgroundResource = R.drawable.rect_gray_f7f7f8_round14
            tvReplyC.textColor = ContextCompat.getColor(context, R.color.theme_text_color)
            tvSender.textColor = ContextCompat.getColor(context, R.color.theme_text_color2)
            tvSendC.setTextColor(ContextCompat.getColor(context, R.color.theme_text_color2))
        } else {
            clReference.backgroundResource = R.drawable.rect_green_284057_round14
            tvReplyC.textColor = ContextCompat.getColor(context, R.color.green_284057)
            tvSender.textColor = ContextCompat.getColor(context, R.color.green_284057)
            tvSendC.setTextColor(ContextCompat.getColor(context, R.color.green_284057))
        }

        // The expand arrow appears only when the quoted text is ellipsized. Its icon shows "take
        // back" when more than one line is allowed and "open" otherwise. It becomes invisible
        // rather than gone, so the row keeps its space.
        tvSendC.setTextControlListener(object : EmojiTextView.TextControlListener {
            override fun control(hasEllipse: Boolean) {
                if (hasEllipse) {
                    ivOpen.visible()
                    if (tvSendC.maxLines != 1) {
                        ivOpen.imageResource = R.drawable.chat_icon_takeback_blue
                    } else {
                        ivOpen.imageResource = R.drawable.chat_icon_open_blue
                    }
                } else {
                    ivOpen.invisible()
                }
            }
        })

        val replyText = getReplyText()
        replyText?.apply {
            // The sender label comes from the group-member remark for this chat and the quoted
            // sender id; it requires message.chatId to be non-null, otherwise the !! throws.
            tvSender.text = "${IMGroupManager.getInstance().getGroupMemberRemark(message?.chatId!!, this.sid)}"
            if (isShowAll) {
                tvSendC.maxLines = Int.MAX_VALUE
                tvSendC.text = sc
            } else {
                tvSendC.maxLines = 1
                // In collapsed mode, newlines are replaced by spaces so the single visible line
                // carries as much of the quote as possible.
                tvSendC.text = sc?.replace("\n", " ")
            }
            // A non-empty bigUrl with isDown null or false means the full body has not been
            // fetched yet. The prompt string is appended on a new line after rc, and taps trigger
            // updateContentToAll on this message.
            if (!TextUtils.isEmpty(bigUrl) && (isDown == null || isDown == false)) {
                tvReplyC.setText(
                    rc + "\n" + Utils.getContext().getString(R.string.im_click_to_load_more),
                    Utils.getContext().getString(R.string.im_click_to_load_more),
                    TextView.BufferType.SPANNABLE
                )
                bubbleView.setOnClickListener {
                    MessageTextManager.getInstance().updateContentToAll(message)
                }
                tvReplyC.setOnClickListener {
                    MessageTextManager.getInstance().updateContentToAll(message)
                }
                // setOnClickListener makes a view clickable, so clickability is reassigned
                // afterwards. The text view ends up not clickable and the bubble clickable, with
                // long-press off, so taps are handled by the bubble.
                tvReplyC.isClickable = false
                bubbleView.isLongClickable = false
                bubbleView.isClickable = true
            } else {
                // The fully loaded path shows rc as plain auto-linked text. Link taps do nothing,
                // the text mirrors the bubble's pressed state, and long-press handling is
                // delegated to dealWithLongClick.
                tvReplyC.text = rc
                bubbleView.isClickable = false
                tvReplyC.isClickable = false
                tvReplyC.isLongClickable = false
                tvReplyC.isDuplicateParentStateEnabled = true
                tvReplyC.setAutoLinkOnClickListener { _, _ -> }
                dealWithLongClick(tvReplyC, bubbleView, rc, false)
            }

            // Tapping the reference block toggles on the current maxLines: exactly 1 expands,
            // anything else collapses. It also updates the icon, isShowAll and the displayed text
            // so they stay consistent.
            clReference.setOnClickListener {
                when (tvSendC.maxLines) {
                    1 -> {
                        tvSendC.maxLines = Integer.MAX_VALUE
                        ivOpen.imageResource = R.drawable.chat_icon_takeback_blue
                        isShowAll = true
                        tvSendC.text = sc
                    }
                    else -> {
                        tvSendC.maxLines = 1
                        ivOpen.imageResource = R.drawable.chat_icon_open_blue
                        isShowAll = false
                        tvSendC.text = sc?.replace("\n", " ")
                    }
                }
            }

        }
        bubbleView.addView(textView)
        initTimerClear(holder)
    }

    /**
     * Parses the message JSON as MsgReply; an empty string or a parse exception yields null, which
     * leaves the sender and content views unfilled.
     */
    fun getReplyText(): MsgReply? {
        val json = this.message?.msg
        if (!TextUtils.isEmpty(json)) {
            try {
                return JsonUtils.getDefaultGson().fromJson(json, MsgReply::class.java)
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }
        return null
    }
}
