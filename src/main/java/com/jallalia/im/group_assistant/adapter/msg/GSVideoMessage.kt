/*
 * Renders a group-assistant video message item. showMessage decodes the message's JSON content
 * into a MsgVideo and writes the duration text. It then sizes the thumbnail to fit a 122dp box by
 * its longer side, loads the snapshot and makes the thumbnail open ChatImageAndVideoActivity. When
 * the content is empty or fails to parse, it returns before touching any view, so no text, image
 * or click handler is set.
 */
package com.jallalia.im.group_assistant.adapter.msg

import android.content.Context
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.jallalia.im.basic.bean.MsgVideo
import com.jallalia.im.group_assistant.R
import com.jallalia.im.group_assistant.bean.BeanGSMessage
import com.jallalia.lib.framework.widget.adapter.base.ViewHolder
import com.jallalia.lib.im.utils.JsonUtils
import com.jallalia.lib.imageload.ImageLoader
import com.jallalia.module.im.ui.chat.ChatImageAndVideoActivity
import com.jallalia.utlis.TimeUtils
import com.jallalia.utlis.extend.dpx

class GSVideoMessage(data: BeanGSMessage) : GSBaseMessage(data) {
    override fun getLayoutId(): Int {
        return R.layout.item_gs_msg_video
    }

    override fun showMessage(view: View, context: Context, holder: ViewHolder) {
        val iv_img = view.findViewById<ImageView>(R.id.iv_img)
        val realItemWidth = 122.dpx()
        val content = message?.content
        // Empty content and Gson failures both give null; the exception is only printed.
        val entity: MsgVideo? = if (!TextUtils.isEmpty(content)) {
            try {
                val imgMessageBean =
                    JsonUtils.getDefaultGson().fromJson(content, MsgVideo::class.java)
                imgMessageBean
            } catch (e: Exception) {
                e.printStackTrace()
                null
            }
        } else {
            null
        }

        if (entity == null) {
            return
        }
        view.findViewById<TextView>(R.id.tv_time).text =
            TimeUtils.millis2String(entity.duration.toLong(), TimeUtils.LOCALE_FORMAT_HM);
        // A width of 0 skips sizing and image loading, but the duration text and click handler are
        // still set.
        if (entity.w != 0) {
            val rw = entity.w
            val rh = entity.h

            // 按较长边缩放到 realItemWidth
            val scale = realItemWidth * 1.0f / (if(rw < rh) rh else rw)

            val w = (rw * scale).toInt()
            val h = (rh * scale).toInt()
            iv_img.layoutParams?.width = w
            iv_img.layoutParams?.height = h

            iv_img.scaleType = ImageView.ScaleType.CENTER_CROP

            ImageLoader.with().url(entity.snapshot)
                .zoom().into(iv_img)
        }
        // Passes the tapped view along with the snapshot, video path and duration; the other
        // arguments are fixed values.
        iv_img.setOnClickListener { v ->
            ChatImageAndVideoActivity.startActivity(
                context, 0L, null, 0L, entity.snapshot,
                entity.videoPath, entity.duration, v,
                false, true
            )
        }
    }
}
