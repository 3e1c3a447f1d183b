/*
 * Renders an image message in the video layout with the time label hidden. It parses MsgImage,
 * sizes the image view to fit a dpx(122) box, loads the URL and opens the viewer on tap.
 */
package com.jallalia.im.group_assistant.adapter.msg

import android.content.Context
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.jallalia.im.basic.bean.MsgImage
import com.jallalia.im.group_assistant.R
import com.jallalia.im.group_assistant.bean.BeanGSMessage
import com.jallalia.lib.extend.gone
import com.jallalia.lib.framework.widget.adapter.base.ViewHolder
import com.jallalia.lib.im.utils.JsonUtils
import com.jallalia.lib.imageload.ImageLoader
import com.jallalia.module.im.ui.chat.ChatImageAndVideoActivity
import com.jallalia.utlis.ImageUtils
import com.jallalia.utlis.extend.dpx
import com.tencent.mars.xlog.Mloger

class GSImageMessage(data: BeanGSMessage): GSBaseMessage(data) {

    override fun getLayoutId(): Int = R.layout.item_gs_msg_video

    override fun showMessage(view: View, context: Context, holder: ViewHolder) {
        view.findViewById<TextView>(R.id.tv_time).gone()
        val imageView = view.findViewById<ImageView>(R.id.iv_img)

        var msgImage: MsgImage? = null

        val dpx = dpx(122)

        msgImage = if (TextUtils.isEmpty(message.content)) {
            null
        } else {
            try{
                JsonUtils.getDefaultGson().fromJson(message.content, MsgImage::class.java)
            }catch (e:Exception){
                e.printStackTrace()
                null
            }
        }
        // A missing or unparsable image returns before the click listener is set.
        val imageMessage = msgImage ?: return
        // A zero width skips sizing and loading, but the click listener below is still attached.
        if (imageMessage.w != 0) {
            val w = imageMessage.w
            val h = imageMessage.h
            // The scale fits the longer side to dpx. For example, with dpx = 366, w 1000 and h 500
            // give scale 0.366, so the default branch yields 366 by 183.
            val scale = dpx * 1.0f / if (w < h)
                h
            else
                w
            val wi: Int
            val hi: Int
            // Long and wide images get fixed sizes whatever their exact ratio: half of dpx on the
            // short side and dpx plus dpx(30) on the long side.
            if (ImageUtils.isLongImg(imageMessage.w, imageMessage.h)) {
                //长图
                wi = (dpx / 2.toFloat()).toInt()
                hi = com.jallalia.utlis.extend.dpx(30) + dpx
            } else if (ImageUtils.isWideImg(imageMessage.w, imageMessage.h)) {
                //宽图
                wi = com.jallalia.utlis.extend.dpx(30) + dpx
                hi = (dpx / 2.toFloat()).toInt()
            } else {
                // 竖屏
                wi = (scale * w).toInt()
                hi = (scale * h).toInt()
            }

            Mloger.e("--------------wi==$wi----hi==$hi")
            // Safe calls mean that if the view has no layout params yet, the computed size is not
            // applied.
            imageView.layoutParams?.width = wi
            imageView.layoutParams?.height = hi
            imageView.scaleType = ImageView.ScaleType.CENTER_CROP
            ImageLoader.with().url(imageMessage.url).zoom().into(imageView)
        }
        imageView.setOnClickListener {
            ChatImageAndVideoActivity.startActivityFromFavoriteDetailActivity(
                context, 0, null, 0L, imageMessage.url, null, 0, it, false,
                imageMessage.h, imageMessage.w, true
            )
        }
    }

}
