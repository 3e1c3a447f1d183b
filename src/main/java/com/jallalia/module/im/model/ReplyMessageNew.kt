/*
 * Renders a chat message that quotes an earlier message. getReplyText parses the stored JSON body
 * into MsgReplyNew. showMessage inflates the reply layout, fills in the quoted sender, and adds a
 * preview of the quoted message (text, image or video) picked by its sendType. It then sets the
 * reply's own text and its click handling. Image and video previews share loadImage, which sizes
 * the thumbnail to a 60dp box. The text preview toggles between one line and full text, and the
 * choice is kept through isShowAll/setShowAll so later binds restore it.
 */
package com.jallalia.module.im.model

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.jallalia.im.basic.bean.IMBeanMessage
import com.jallalia.im.basic.bean.MsgImage
import com.jallalia.im.basic.bean.MsgReplyFromGroup
import com.jallalia.im.basic.bean.MsgReplyNew
import com.jallalia.im.basic.bean.MsgVideo
import com.jallalia.im.basic.enums.chat.IMConversationType
import com.jallalia.im.basic.enums.chat.IMElemType
import com.jallalia.im.basic.event.EventReplayTop
import com.jallalia.lib.extend.invisible
import com.jallalia.lib.extend.setOnDebouncedClickListener
import com.jallalia.lib.extend.visible
import com.jallalia.lib.framework.widget.adapter.base.ViewHolder
import com.jallalia.lib.im.IMGroupManager
import com.jallalia.lib.im.utils.JsonUtils
import com.jallalia.lib.im.utils.MessageTextManager
import com.jallalia.lib.imageload.ImageLoader
import com.jallalia.lib.sticket.utils.EmojixUtils
import com.jallalia.lib.sticket.widght.EmojiTextView
import com.jallalia.lib.utlis.EventBusUtils
import com.jallalia.lib.widget.bubble.CusRelativeLayout
import com.jallalia.module.im.R
import com.jallalia.module.im.ui.chat.ChatImageAndVideoActivity
import com.jallalia.module.im.widget.MsgImageView
import com.jallalia.module.im.widget.linktext.AutoLinkMode
import com.jallalia.module.im.widget.linktext.AutoLinkTextView
import com.jallalia.module.rtcui.RtcStarer
import com.jallalia.utlis.ImageUtils
import com.jallalia.utlis.TimeUtils
import com.jallalia.utlis.Utils
import com.jallalia.utlis.extend.color
import com.jallalia.utlis.extend.dpx
import com.tencent.mars.xlog.Mloger

open class ReplyMessageNew : SelectableMessage {
    /**
     * The full summary is identical to the short one; both come from the reply's own content, not
     * the quoted message.
     */
    override fun getSummaryFull(): String = summary
    /**
     * Returns an empty string when the body is missing or does not parse, because getReplyText
     * then yields null.
     */
    override fun getSummary(): String = getReplyText()?.replyContent ?: ""
    /**
     * Per-instance expand flag for the quoted text preview; it is read when the preview is built
     * and written whenever the user toggles it.
     */
    private var showAllState = false
    protected open fun isShowAll(): Boolean {
        return showAllState
    }

    protected open fun setShowAll(isShowAll: Boolean) {
        this.showAllState = isShowAll
    }

    constructor(message: IMBeanMessage) {
        this.message = message
    }


    /**
     * Builds an outgoing message locally: the reply is serialized into msg, self is true and
     * createTime comes from TimeUtils.getServerMillis; chatId and other fields are not set here.
     */
    constructor(msg: MsgReplyNew) {
        this.message = IMBeanMessage()
        message?.msg = JsonUtils.getJsonStr(msg)
        message?.contentType = IMElemType.ReplyNew
        message?.self = true
        message?.createTime = TimeUtils.getServerMillis()
    }


    override fun showMessage(bubbleView: RelativeLayout, context: Context, holder: ViewHolder) {
        // Inflated with a null parent, so it is attached only at the end, when added to
        // bubbleView.
        val view = LayoutInflater.from(context).inflate(R.layout.item_msg_reply, null)

        val tv_sender = view.findViewById<TextView>(R.id.tv_sender)
        val clReference = view.findViewById<ConstraintLayout>(R.id.cl_reference)
        val tv_reply_c = view.findViewById<AutoLinkTextView>(R.id.tv_reply_c)
        val ft_send = view.findViewById<FrameLayout>(R.id.ft_send)
        val view_scroll_index = view.findViewById<View>(R.id.view_scroll_index)
        val ivOpen = view.findViewById<ImageView>(R.id.iv_open)
        if (bubbleView is CusRelativeLayout) {
            bubbleView.setUseTransparent(true)
        }
        EmojixUtils.wrapView(tv_reply_c)
        EmojixUtils.wrapView(tv_sender)
        tv_reply_c.isDestroy(false)
        tv_reply_c.addAutoLinkMode(AutoLinkMode.MODE_URL, AutoLinkMode.MODE_PHONE)

        clReference.setBackgroundResource(R.drawable.rect_reply_bubble_self)
        if (getBubbleId() == 0) {//默认设置了气泡的使用系统默认的颜色
            tv_reply_c.setTextColor(color(R.color.color_B2))
        } else {
            setBubbleTextColor(tv_reply_c)
        }
        tv_sender.setTextColor(color(R.color.color_B2))

        getReplyText()?.let { replyMsg ->
            tv_sender.text = IMGroupManager.getInstance().getGroupMemberRemark(message?.chatId!!, replyMsg.senderId)
            Mloger.i("getReplyText msg:${message?.msg} sendType:${replyMsg.sendType}")
            // A null sendType skips the quote and reply text, but the inflated view is still added
            // to bubbleView and initTimerClear is still called.
            if (replyMsg.sendType == null) return@let

            var childView: View? = null
            // Text, reply, group-reply and At quotes all use the text preview; ImageNew and Video
            // get their own previews; any other type leaves childView null, so ft_send stays
            // empty.
            when (replyMsg.sendType) {
                IMElemType.TextNew, IMElemType.ReplyNew, IMElemType.FromGroupReply -> childView = getChildTextView(context, ivOpen, clReference, replyMsg)
                IMElemType.At -> childView = getChildTextView(context, ivOpen, clReference, replyMsg)
                IMElemType.ImageNew -> childView = getChildImageView(context, replyMsg, clReference)
                IMElemType.Video -> childView = getChildVideoView(context, replyMsg, clReference)
                else -> {}
            }

            ft_send.removeAllViews()
            //具有这些字段才代表是引用的消息内容
            if (childView != null) {
                ft_send.addView(childView)
            }
            // Tapping the scroll index posts EventReplayTop carrying this chat id and the parsed
            // reply to EventBus subscribers.
            view_scroll_index.setOnDebouncedClickListener {
                EventBusUtils.post(
                    EventReplayTop(
                        chatId,
                        replyMsg
                    )
                )
            }
            // When bigUrl is set and isDown is null or false, a load-more line is appended and
            // taps on both the bubble and the text call MessageTextManager.updateContentToAll;
            // isDown == true falls through to the plain branch.
            if (!TextUtils.isEmpty(replyMsg.bigUrl) && (replyMsg.isDown == null || replyMsg.isDown == false)) {
                tv_reply_c.setText(
                    replyMsg.replyContent + "\n${Utils.getContext().resources.getString(R.string.im_click_to_load_more)}",
                    Utils.getContext().resources.getString(R.string.im_click_to_load_more), TextView.BufferType.SPANNABLE
                )

                bubbleView.setOnClickListener {
                    MessageTextManager.getInstance().updateContentToAll(message)
                }
                tv_reply_c.setOnClickListener {
                    MessageTextManager.getInstance().updateContentToAll(message)
                }
                // Must come after setOnClickListener, which makes the view clickable again;
                // turning it off leaves the text to pass taps through to the bubble.
                tv_reply_c.isClickable = false
                bubbleView.isLongClickable = false
                bubbleView.isClickable = true
            } else {
                tv_reply_c.text = replyMsg.replyContent
                //屏蔽子view的事件，而让父view接受
                bubbleView.isClickable = false
                tv_reply_c.isClickable = false
                tv_reply_c.isLongClickable = false
                tv_reply_c.isDuplicateParentStateEnabled = true
                tv_reply_c.setAutoLinkOnClickListener { _, _ -> }
                dealWithLongClick(tv_reply_c, bubbleView, replyMsg.replyContent, false)
            }
            // Runs after all default styling, so a subclass override can change anything set
            // above.
            viewChildReply(view, replyMsg) //获取子类的样式
        }

        // Added even when getReplyText returns null, leaving the layout without sender or content.
        bubbleView.addView(view)
        initTimerClear(holder)
    }


    /**
     * Parses sendContent as MsgImage. On empty or invalid JSON the preview is returned without an
     * image or click listener. A tap opens ChatImageAndVideoActivity with the image url, an empty
     * video path and duration 0; that flag is true unless the conversation is customer service.
     */
    private fun getChildImageView(context: Context, msg: MsgReplyNew, clReference: ConstraintLayout): View {
        val view = LayoutInflater.from(context).inflate(R.layout.item_msg_reply_child_image, null)
        val img = view.findViewById<MsgImageView>(R.id.img)

        var msgImage: MsgImage? = null
        if (!TextUtils.isEmpty(msg.sendContent)) {
            try {
                msgImage = JsonUtils.getDefaultGson().fromJson<MsgImage>(msg.sendContent, MsgImage::class.java)
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }
        if (msgImage != null) {
            loadImage(msgImage.url, msgImage.w, msgImage.h, img)

            clReference.setOnClickListener {
                ChatImageAndVideoActivity.startActivity(
                    context,
                    message?.chatId,
                    message?.type,
                    message?.dbId!!,
                    msgImage.url,
                    "",
                    0,
                    it,
                    message?.type != IMConversationType.CustomerSev,
                    false,
                    message?.serverId ?: 0,
                    message?.destroy ?: 0,
                    message?.lookTime ?: 0
                )
            }
        }
        return view
    }

    /**
     * Same flow as the image preview but with MsgVideo: the thumbnail is the snapshot, and a tap
     * also passes videoPath, duration and msgType Video.
     */
    private fun getChildVideoView(context: Context, msg: MsgReplyNew, clReference: ConstraintLayout): View {
        val view = LayoutInflater.from(context).inflate(R.layout.item_msg_reply_child_video, null)
        dpx(60f)
        val img = view.findViewById<MsgImageView>(R.id.iv_snapshot)

        var msgVideo: MsgVideo? = null
        if (!TextUtils.isEmpty(msg.sendContent)) {
            try {
                msgVideo = JsonUtils.getDefaultGson().fromJson<MsgVideo>(msg.sendContent, MsgVideo::class.java)
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }
        if (msgVideo != null) {
            loadImage(msgVideo.snapshot, msgVideo.w, msgVideo.h, img)

            clReference.setOnClickListener {
                // No viewer is opened while RtcStarer.checkIsInRtc() reports true.
                if (RtcStarer.checkIsInRtc()) return@setOnClickListener
                ChatImageAndVideoActivity.startActivity(
                    context,
                    message?.chatId,
                    message?.type,
                    message?.dbId!!,
                    msgVideo.snapshot,
                    msgVideo.videoPath,
                    msgVideo.duration,
                    it,
                    message?.type != IMConversationType.CustomerSev,
                    false,
                    message?.serverId ?: 0,
                    message?.destroy ?: 0,
                    message?.lookTime ?: 0,
                    msgType = IMElemType.Video
                )
            }
        }
        return view
    }

    private fun getChildTextView(context: Context, ivOpen: ImageView, clReference: ConstraintLayout, msg: MsgReplyNew): View {
        val view = LayoutInflater.from(context).inflate(R.layout.item_msg_reply_child_text, null)
        val tv_send_c = view.findViewById<EmojiTextView>(R.id.tv_send_c)
        EmojixUtils.wrapView(tv_send_c, 0.1)
        // Quote text color depends on whether this message is the user's own.
        if (isSelf)
            tv_send_c.setTextColor(color(R.color.green_284057_65))
        else
            tv_send_c.setTextColor(color(R.color.theme_text_color2))
        // The listener reports whether the text was ellipsized. ivOpen is shown only then, with
        // the take-back icon when expanded (maxLines != 1) and the open icon when collapsed. For
        // MsgReplyFromGroup quotes ivOpen is never touched.
        tv_send_c.setTextControlListener(object : EmojiTextView.TextControlListener {
            override fun control(hasEllipse: Boolean) {
                if (msg !is MsgReplyFromGroup) {
                    if (hasEllipse) {
                        ivOpen.visible()
                        if (tv_send_c.maxLines != 1)
                            ivOpen.setImageResource(R.drawable.chat_icon_takeback_blue)
                        else
                            ivOpen.setImageResource(R.drawable.chat_icon_open_blue)
                    } else {
                        ivOpen.invisible()
                    }
                }
            }
        })
        // Collapsed form replaces newlines with spaces so one line shows as much as possible;
        // "a\nb" is shown as "a b".
        if (isShowAll()) {
            tv_send_c.maxLines = Integer.MAX_VALUE
            tv_send_c.text = msg.sendContent
        } else {
            tv_send_c.maxLines = 1
            tv_send_c.text = msg.sendContent?.replace("\n", " ")
        }
        // Each tap flips between the collapsed and full forms and records the new state via
        // setShowAll; MsgReplyFromGroup quotes do not toggle.
        clReference.setOnClickListener {
            if (msg !is MsgReplyFromGroup) {
                if (tv_send_c.maxLines == 1) {

                    tv_send_c.maxLines = Integer.MAX_VALUE
                    ivOpen.setImageResource(R.drawable.chat_icon_takeback_blue)
                    setShowAll(true)
                    tv_send_c.text = msg.sendContent
                } else {
                    tv_send_c.maxLines = 1
                    ivOpen.setImageResource(R.drawable.chat_icon_open_blue)
                    setShowAll(false)
                    tv_send_c.text = msg.sendContent?.replace("\n", " ")
                }
            }

        }
        return view
    }


    /**
     * Fits the thumbnail into a 60dp box with 8dp rounded corners. When w is 0 the size is
     * unknown, so the bitmap is loaded first and sized from its real dimensions; otherwise the
     * size is computed from w and h before loading.
     */
    private fun loadImage(
        url: String?,
        w: Int,
        h: Int,
        img: MsgImageView
    ) {
        img.setRadius(dpx(8f), dpx(8f), dpx(8f), dpx(8f))
        val dpx = dpx(60)
        if (w == 0) {
            ImageLoader.with(img.context).url(url).asBitmap().zoom().into(object : SimpleTarget<Bitmap>(dpx, dpx) {
                override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                    val width = resource.width
                    val height = resource.height
                    // Scales the longer side to the box. E.g. with 60dp = 180px, a 400x300 image
                    // gives scale 0.45 and, if neither long nor wide, 180x135.
                    val scale = dpx * 1.0f / (if (width < height) height.toFloat() else width.toFloat())
                    val wNew: Int
                    val hNew: Int
                    // Long images get half width and box height plus 15dp; wide images get the
                    // reverse; CENTER_CROP fills the resulting frame.
                    if (ImageUtils.isLongImg(resource.width, resource.height)) {
                        //长图片
                        wNew = dpx / 2
                        hNew = dpx + dpx(15)
                    } else if (ImageUtils.isWideImg(resource.width, resource.height)) {
                        wNew = dpx + dpx(15)
                        hNew = dpx / 2
                    } else {
                        wNew = (width * scale).toInt()
                        hNew = (height * scale).toInt()
                    }
                    img.scaleType = ImageView.ScaleType.CENTER_CROP
                    img.layoutParams?.width = wNew
                    img.layoutParams?.height = hNew
                    img.setImageBitmap(resource)
                }

                // While loading, the view is held at the square box size; the loading drawable is
                // shown only for other users' messages.
                override fun onLoadStarted(placeholder: Drawable?) {
                    super.onLoadStarted(placeholder)
                    img.layoutParams?.width = dpx
                    img.layoutParams?.height = dpx
                    if (!isSelf)
                        img.setImageResource(R.drawable.new_img_loading)
                }

                // On failure the box stays square and shows the loading drawable regardless of
                // sender.
                override fun onLoadFailed(errorDrawable: Drawable?) {
                    super.onLoadFailed(errorDrawable)
                    img.layoutParams?.width = dpx
                    img.layoutParams?.height = dpx
                    img.setImageResource(R.drawable.new_img_loading)
                }
            })
        } else {
            // Same sizing rules as the bitmap path, applied from the message's stored w and h
            // before the rounded load starts.
            val scale = dpx * 1.0f / (if (w < h) h.toFloat() else w.toFloat())
            val wNew: Int
            val hNew: Int
            if (ImageUtils.isLongImg(w, h)) {
                //长图片
                wNew = dpx / 2
                hNew = dpx + dpx(15)
            } else if (ImageUtils.isWideImg(w, h)) {
                wNew = dpx + dpx(15)
                hNew = dpx / 2
            } else {
                wNew = (w * scale).toInt()
                hNew = (h * scale).toInt()
            }
            img.layoutParams?.width = wNew
            img.layoutParams?.height = hNew
            img.scaleType = ImageView.ScaleType.CENTER_CROP
            ImageLoader.with().url(url).asRounded(8).zoom().into(img)
        }
    }


    /**
     * Re-parses message.msg on every call, including from getSummary and showMessage. Returns null
     * for an empty body or invalid JSON, whose exception is only printed.
     */
    open fun getReplyText(): MsgReplyNew? {
        var msgReplyNew: MsgReplyNew? = null
        if (!TextUtils.isEmpty(message?.msg)) {
            try {
                msgReplyNew = JsonUtils.getDefaultGson().fromJson<MsgReplyNew>(message?.msg, MsgReplyNew::class.java)
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }
        return msgReplyNew
    }

    /**
     * Empty hook that showMessage calls last, for subclasses to restyle the inflated reply view.
     */
    protected open fun viewChildReply(view: View, msg: MsgReplyNew) {

    }
}
