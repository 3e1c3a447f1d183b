/*
 * Represents a sticker chat message whose MsgSticker payload is stored as JSON in the message
 * body. showMessage reads it through msgSticker and sizes it with calculateRect. It then adds a
 * GifImageView of that size to the bubble and fills it through loadSticker, which fetches raw
 * bytes with Glide and decodes them as a GIF or a still bitmap. The companion functions take plain
 * arguments and need no instance.
 */
package com.jallalia.module.im.model

import android.content.Context
import android.graphics.BitmapFactory
import android.graphics.drawable.Drawable
import android.text.TextUtils
import android.widget.RelativeLayout

import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.jallalia.im.basic.bean.IMBeanMessage
import com.jallalia.im.basic.bean.MsgSticker
import com.jallalia.im.basic.enums.chat.IMElemType
import com.jallalia.lib.framework.widget.adapter.base.ViewHolder
import com.jallalia.lib.imageload.GlideApp
import com.jallalia.lib.utlis.JsonUtils
import com.jallalia.lib.utlis.TimeUtils
import com.jallalia.module.im.R
import com.jallalia.module.im.ui.chat.StickerWatchActivity
import com.jallalia.utlis.DensityUtil
import com.jallalia.utlis.Utils
import com.jallalia.utlis.extend.color

import pl.droidsonroids.gif.GifDrawable
import pl.droidsonroids.gif.GifImageView

import com.jallalia.lib.im.utils.JsonUtils as ImJsonUtils

class StickerMessage : BaseMessage {

    constructor(msg: IMBeanMessage) : super() {
        message = msg
    }

    /**
     * Builds an outgoing sticker: the body is serialised to JSON, and the message is marked as a
     * sticker from the current user and stamped with server time.
     */
    constructor(body: MsgSticker) : super() {
        message = IMBeanMessage()
        message?.let {
            it.msg = JsonUtils.toJsonData(body)
            it.contentType = IMElemType.Sticker
            it.isSelf = true
            it.createTime = TimeUtils.getServerMillis()
        }
    }

    /**
     * Both summary forms return the same fixed string resource, whatever the sticker holds.
     */
    override fun getSummary() = Utils.getContext().getString(R.string.im_summary_emoji_error)

    override fun getSummaryFull() = getSummary()
    override fun showMessage(bubbleView: RelativeLayout, context: Context, holder: ViewHolder) {
        val sticker = msgSticker
        bubbleView.setBackgroundResource(0)
        sticker?.let {
            val rect = calculateRect(context, it.w, it.h)

            val stickerView = GifImageView(context)
            bubbleView.addView(stickerView, rect[0], rect[1])
            bubbleView.setOnClickListener {
                StickerWatchActivity.go(context, sticker)
            }
            loadSticker(stickerView, rect[0], rect[1], sticker)
        }
        // This runs even when the sticker could not be parsed and no view was added.
        initTimerClear(holder)
    }

    /**
     * Parsed afresh on every read. It yields null for an empty body or for JSON that fails to
     * parse, and the error is only printed. The message itself must be non-null.
     */
    val msgSticker: MsgSticker?
        get() {
            val msg = message!!.msg
            var sticker: MsgSticker? = null
            if (!TextUtils.isEmpty(msg)) {
                try {
                    sticker = ImJsonUtils.defaultGson.fromJson(msg, MsgSticker::class.java)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            return sticker
        }

    companion object {

        /**
         * Converts the dp size to px and fits it into a 150dp box. Aspect ratio is kept when a
         * side exceeds the box, a zero side is filled in, and the result is width then height.
         * With a 300px box: 600x200 gives 300x100, 200x0 gives 200x200, 100x600 gives 50x300, and
         * 0x0 gives 300x300.
         */
        fun calculateRect(context: Context, ow: Int, oh: Int): IntArray {
            var maxSide = DensityUtil.dp2px(context, 150)
            val height: Int
            val width: Int

            val w = DensityUtil.dp2px(context, ow)
            val h = DensityUtil.dp2px(context, oh)
            if (w > h) {
                if (w > maxSide) {
                    height = if (h != 0) (maxSide / (w * 1f / h)).toInt() else maxSide
                    width = maxSide
                } else {
                    height = if (h == 0) w else h
                    width = w
                }
            } else {
                if (h > maxSide) {
                    height = maxSide
                    width = if (w == 0) maxSide else (maxSide / (h * 1f / w)).toInt()
                } else {
                    // When h fits, maxSide is reset to h, so a zero width becomes equal to the
                    // height. If h is 0, both sides fall back to the 150dp box.
                    height = if (h == 0) maxSide else h.also { maxSide = it }
                    width = if (w == 0) maxSide else w
                }
            }
            return intArrayOf(width, height)
        }

        fun loadSticker(stickerView: GifImageView, w: Int, h: Int, msgSticker: MsgSticker) {
            // Bytes are requested instead of a drawable so that the same result can be decoded
            // either as a GIF or as a bitmap.
            GlideApp.with(stickerView.context)
                .`as`(ByteArray::class.java)
                .override(w, h)
                .load(msgSticker.url)
                .into(object : SimpleTarget<ByteArray>() {
                    override fun onResourceReady(
                        resource: ByteArray,
                        transition: Transition<in ByteArray>?
                    ) {
                        // Type 0 is first tried as a GIF, and bytes that GifDrawable rejects fall
                        // back to a bitmap decode. Every other type is decoded as a bitmap
                        // directly.
                        if (msgSticker.type == 0) try {
                            val gifDrawable = GifDrawable(resource)
                            stickerView.setBackgroundColor(0)
                            stickerView.setImageDrawable(gifDrawable)
                        } catch (e: Exception) {
                            val bitmap = BitmapFactory.decodeByteArray(resource, 0, resource.size)
                            stickerView.setImageBitmap(bitmap)
                        } else {
                            val bitmap = BitmapFactory.decodeByteArray(resource, 0, resource.size)
                            stickerView.setImageBitmap(bitmap)
                        }

                        // Drops the white placeholder background set in onLoadStarted once the
                        // real image is in place.
                        stickerView.setBackgroundResource(0)
                    }

                    override fun onLoadFailed(errorDrawable: Drawable?) {
                        super.onLoadFailed(errorDrawable)
                        stickerView.setImageResource(R.drawable.app_default_img_dp5)
                        stickerView.setBackgroundColor(color(R.color.white))
                    }

                    override fun onLoadStarted(placeholder: Drawable?) {
                        super.onLoadStarted(placeholder)
                        stickerView.setImageResource(R.drawable.app_default_img_dp5)
                        stickerView.setBackgroundColor(color(R.color.white))
                    }
                })
        }
    }

    /**
     * Sticker messages answer false to this base-class hook for every holder.
     */
    override fun onClearTimerViewBg(viewHolder: ViewHolder): Boolean {
        return false
    }
}
