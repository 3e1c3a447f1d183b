/*
 * Wraps an IM message whose body is a MsgVideo stored as a JSON string, and draws it as a chat
 * bubble. The video property parses that string again on every read, so setMessage and showMessage
 * always see the latest msg value. The second constructor builds an outgoing message (isSelf,
 * server time, Video type) and then calls setMessage to write the body. showMessage inflates the
 * cover layout into the bubble, sizes the cover from the stored width and height, loads the cover
 * image, and opens the full-screen viewer on tap.
 */
package com.jallalia.module.im.model

import android.app.Activity
import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.blankj.utilcode.util.DebouncingUtils
import com.blankj.utilcode.util.KeyboardUtils
import com.jallalia.im.basic.bean.IMBeanMessage
import com.jallalia.im.basic.bean.MsgVideo
import com.jallalia.im.basic.enums.chat.IMConversationType
import com.jallalia.im.basic.enums.chat.IMElemType
import com.jallalia.lib.framework.widget.adapter.base.ViewHolder
import com.jallalia.lib.im.utils.JsonUtils
import com.jallalia.lib.imageload.ImageLoader
import com.jallalia.module.im.R
import com.jallalia.module.im.ui.chat.ChatImageAndVideoActivity
import com.jallalia.utlis.DensityUtil
import com.jallalia.utlis.TimeUtils
import com.jallalia.utlis.Utils

/**
 * 视频消息：消息体是 MsgVideo 的 JSON（视频路径、时长、封面、宽高）。
 */
class VideoMessage : BaseMessage {

    /**
     * Keeps the given message as it is; its body is parsed only when video is read.
     */
    constructor(msg: IMBeanMessage) {
        this.message = msg
    }

    constructor(videoPath: String, snapshot: String, duration: Int) {
        message = IMBeanMessage()
        message?.contentType = IMElemType.Video
        message?.isSelf = true
        message?.createTime = TimeUtils.getServerMillis()
        setMessage(videoPath, snapshot, duration)
    }

    /**
     * Rewrites the message body with a new path, cover and duration; the stored width and height
     * are kept.
     */
    fun setMessage(videoPath: String, snapshot: String, duration: Int) {
        // The old body is read before msg is overwritten so its w and h carry over; when the body
        // is empty or does not parse, both become 0, which showMessage draws as a square.
        val old = video
        message?.msg = JsonUtils.getJsonStr(MsgVideo(videoPath, duration, snapshot, old?.w ?: 0, old?.h ?: 0))
    }

    // 获取消息体
    val video: MsgVideo?
        get() {
            val msg = message?.msg
            // A null or empty msg returns null without calling Gson; a parse failure is printed
            // and also gives null.
            if (!TextUtils.isEmpty(msg)) {
                try {
                    return JsonUtils.getDefaultGson().fromJson(msg, MsgVideo::class.java)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            return null
        }

    override fun showMessage(bubbleView: RelativeLayout, context: Context, holder: ViewHolder) {
        val width = DensityUtil.getPercentWidthSizeBigger(context, 260)
        val convertView = LayoutInflater.from(context).inflate(R.layout.item_msg_video, null)
        val imageView = convertView.findViewById<ImageView>(R.id.iv_video_cover)
        val tvDuration = convertView.findViewById<TextView>(R.id.tv_video_duration)
        bubbleView.background = null
        bubbleView.addView(convertView)
        // Without a readable body the empty layout is already in the bubble but gets no duration,
        // cover, click handler or initTimerClear.
        val v = video ?: return
        tvDuration.text = TimeUtils.millis2String(v.duration.toLong(), TimeUtils.LOCALE_FORMAT_HM)
        // The longer side is scaled to the bubble width; without a stored size a square is shown.
        var ivWidth = width
        var ivHeight = width
        if (v.w != 0 && v.h != 0) {
            // The longer side maps to width: with width 520 and a 1080x1920 video, scale =
            // 520/1920 ≈ 0.271, giving 292x520; a 1920x1080 video gives 520x292.
            val scale = width * 1.0f / if (v.w < v.h) v.h.toFloat() else v.w.toFloat()
            ivWidth = (v.w * scale).toInt()
            ivHeight = (v.h * scale).toInt()
        }
        imageView.layoutParams?.width = ivWidth
        imageView.layoutParams?.height = ivHeight
        imageView.scaleType = ImageView.ScaleType.CENTER_CROP
        // Only a destroyed Activity skips the cover load; a non-Activity context always counts as
        // living.
        val isLiving = !(context is Activity && context.isDestroyed)
        if (isLiving && !TextUtils.isEmpty(v.snapshot)) {
            ImageLoader.with().url(v.snapshot).zoom().into(imageView)
        }
        bubbleView.setOnClickListener { view ->
            if (!DebouncingUtils.isValid("ImageAndVideo", 1000)) {
                return@setOnClickListener
            }
            KeyboardUtils.hideSoftInput(view)
            val msg = message ?: return@setOnClickListener
            // The viewer gets the row's chat and server ids, cover, path and duration; the flag
            // after view is true for every conversation type except CustomerSev, and a null
            // destroy or lookTime is sent as 0.
            ChatImageAndVideoActivity.startActivity(
                context, msg.chatId, msg.type, msg.dbId, v.snapshot, v.videoPath, v.duration,
                view, msg.type != IMConversationType.CustomerSev, false,
                msg.serverId, msg.destroy ?: 0, msg.lookTime ?: 0, IMElemType.Video
            )
        }
        initTimerClear(holder)
    }

    override fun getSummary(): String = Utils.getContext().getString(R.string.im_summary_video)
}
