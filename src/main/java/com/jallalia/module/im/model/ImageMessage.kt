/*
 * Shows a chat image message inside a bubble view and stores the display size it works out. A
 * message is built either from an existing bean or from a local path, and in both cases the extra
 * field may hold a JSON MsgImageOld. showMessage reads that JSON through imageP. If a nonzero
 * width is stored, it sizes the view from the stored values. Otherwise it loads the bitmap,
 * computes a size, and writes it back through saveImageData to both the bean and the message
 * database. Tapping the bubble opens the image viewer.
 */
package com.jallalia.module.im.model

import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.text.TextUtils
import android.widget.ImageView
import android.widget.RelativeLayout

import androidx.core.content.ContextCompat

import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.jallalia.im.basic.bean.IMBeanMessage
import com.jallalia.im.basic.bean.MsgImageOld
import com.jallalia.im.basic.enums.chat.IMConversationType
import com.jallalia.im.basic.enums.chat.IMElemType
import com.jallalia.lib.framework.widget.adapter.base.ViewHolder
import com.jallalia.lib.im.dbsel.IMManagerExt
import com.jallalia.lib.imageload.ImageLoader
import com.jallalia.lib.utlis.JsonUtils
import com.jallalia.lib.utlis.LogUtil
import com.jallalia.lib.widget.QMUIRadiusImageView2
import com.jallalia.module.im.R
import com.jallalia.module.im.ui.chat.ChatImageAndVideoActivity
import com.jallalia.utlis.DensityUtil
import com.jallalia.utlis.ImageUtils
import com.jallalia.utlis.TimeUtils
import com.jallalia.utlis.Utils
import com.tencent.mars.xlog.Mloger

import org.jetbrains.anko.dip

/**
 * 废弃
 *
 */
@Deprecated(message = "废弃")
class ImageMessage : BaseMessage {
    override fun getSummary(): String {
        return Utils.getContext().getString(R.string.im_summary_image)
    }

    override fun getSummaryFull(): String {
        return getSummary()
    }

    /**
     * When JsonUtils.getJSONType rejects extra, the raw msg text is copied into extra. imageP then
     * fails to parse it and returns null, so showMessage loads that text directly as the image
     * URL.
     */
    constructor(msg: IMBeanMessage) {
        message = msg
        if (!JsonUtils.getJSONType(message?.extra)) {
            message?.extra = msg.msg
        }
    }

    /**
     * Builds an outgoing message from a local file path. Its extra JSON is created from the path
     * alone, with no measured size.
     */
    constructor(path: String) {
        message = IMBeanMessage()
        message?.msg = path
        message?.contentType = IMElemType.Image
        message?.isSelf = true
        message?.extra = com.jallalia.lib.im.utils.JsonUtils.getJsonStr(
            MsgImageOld(path)
        )
        message?.createTime = TimeUtils.getServerMillis()
    }

    override fun showMessage(bubbleView: RelativeLayout, context: Context, holder: ViewHolder) {
        // argetW is the side of the square used before loading, and the target length for the
        // image's longer side.
        val argetW = DensityUtil.getPercentWidthSizeBigger(context, 260)

        val iv = QMUIRadiusImageView2(context)
        iv.setRadius(context.dip(5))
        iv.borderColor = ContextCompat.getColor(context, R.color.gray_d7dce8)
        iv.setBorderWidth(context.dip(0.5f))
        bubbleView.background = null

        bubbleView.addView(
            iv,
            argetW,
            argetW
        )
        val padding = DensityUtil.dp2px(context, 1)
        bubbleView.setPadding(padding, padding, padding, padding)

        // Only the sender's own images are preloaded, using the raw msg value rather than the
        // parsed path.
        if (message?.isSelf == true) ImageLoader.with(context).url(message?.msg)
            .zoom()
            .preload()
        // Loading is skipped when the context is an Activity that is already destroyed. Any other
        // context always loads.
        if (context !is Activity || !context.isDestroyed) {
            val imageInfo = imageP
            // The source is the parsed path when extra is valid JSON, and otherwise the raw extra
            // string.
            val extra = if (imageInfo != null) {
                imageInfo.path
            } else {
                message?.extra
            }
            // There is no stored info, or the stored width is zero, so the size must be measured
            // from the decoded bitmap.
            if (imageInfo == null || imageInfo.w == 0) {
                ImageLoader.with(context)
                    .url(extra)
                    .asBitmap()
                    .asRounded(5)
                    .zoom()
                    .into(object : SimpleTarget<Bitmap>(300, 300) {
                        override fun onResourceReady(
                            resource: Bitmap,
                            transition: Transition<in Bitmap>?
                        ) {

                            val imgW = resource.width
                            val imgH = resource.height
                            LogUtil.e("-------------图片宽高---------($imgW)---($imgH)")

                            // This scale fits the longer side to argetW. For example, with argetW
                            // 600 and a 1200x800 image, imgSize is 0.5 and the view becomes
                            // 600x400.
                            val imgSize =
                                argetW.toFloat() / (if (imgW < imgH) imgH.toFloat() else imgW.toFloat())

                            // Long images ignore imgSize. They get half of argetW as width and
                            // argetW plus 30dp as height, shown center-cropped.
                            val longImg = ImageUtils.isLongImg(resource.width, resource.height)
                            val showImgW: Int
                            val showImgH: Int
                            if (longImg) {
                                //长图
                                iv.scaleType = ImageView.ScaleType.CENTER_CROP
                                showImgW = argetW / 2
                            } else {
                                //不是长图
                                iv.scaleType = ImageView.ScaleType.FIT_XY
                                showImgW = (imgW * imgSize).toInt()
                            }
                            if (longImg) {
                                //长图
                                showImgH = argetW + context.dip(30)
                            } else {
                                showImgH = (imgH * imgSize).toInt()
                            }
                            iv.layoutParams?.width = showImgW
                            iv.layoutParams?.height = showImgH
                            iv.setImageBitmap(resource)

                            // The computed size is saved under msg so the next bind takes the
                            // stored-size branch. Nothing is saved when msg is null or empty, so
                            // that message is measured again on every bind.
                            if (!message?.msg.isNullOrEmpty()) {
                                saveImageData(
                                    message?.msg!!,
                                    showImgW,
                                    showImgH
                                )
                            }
                        }

                        // A failed load shows the loading drawable in the square size and saves
                        // nothing, so a later bind retries the load.
                        override fun onLoadFailed(errorDrawable: Drawable?) {
                            super.onLoadFailed(errorDrawable)
                            iv.layoutParams?.width = argetW
                            iv.layoutParams?.height = argetW
                            iv.setImageResource(R.drawable.new_img_loading)
                        }

                        // The view is reset to the square size. Only received messages show the
                        // loading drawable while the image loads.
                        override fun onLoadStarted(placeholder: Drawable?) {
                            super.onLoadStarted(placeholder)
                            iv.layoutParams?.width = argetW
                            iv.layoutParams?.height = argetW
                            if (!isSelf) {
                                iv.setImageResource(R.drawable.new_img_loading)
                            }
                        }
                    })
            } else {
                // Stored w and h are applied directly as layout pixels, with no rescaling against
                // argetW.
                iv.layoutParams?.width = imageInfo.w
                iv.layoutParams?.height = imageInfo.h
                iv.scaleType = ImageView.ScaleType.CENTER_CROP
                ImageLoader.with()
                    .url(extra)
                    .zoom()
                    .asRounded(5)
                    .into(iv)
            }
        }

        // The click requires a non-null dbId, and a null one throws here. The flag is true for
        // every conversation type except CustomerSev. serverId, destroy and lookTime fall back to
        // 0.
        bubbleView.setOnClickListener {
            Mloger.e(message?.msg.toString())
            ChatImageAndVideoActivity.startActivity(
                context,
                message?.chatId,
                message?.type,
                message?.dbId!!,
                message?.msg.toString(),
                "",
                0,
                it, (message?.type != IMConversationType.CustomerSev),
                false,
                message?.serverId ?: 0,
                message?.destroy ?: 0,
                message?.lookTime ?: 0
            )
        }
        initTimerClear(holder)
    }

    /**
     * This is synchronized on the instance. It rebuilds extra with the measured size, then updates
     * only the extra column of the stored row identified by dbId, which must be non-null.
     */
    @Synchronized
    fun saveImageData(url: String, imgW: Int, imgH: Int) {
        val extra = com.jallalia.lib.im.utils.JsonUtils.getJsonStr(
            MsgImageOld(
                url,
                imgW,
                imgH
            )
        )
        message?.extra = extra
        IMManagerExt.getInstance().messageManager.updateMessageInfo(
            message?.dbId!!,
            null,
            null,
            null,
            null,
            null,
            null,
            extra
        )
    }

    /**
     * extra is parsed again on every access. The result is null when extra is empty or is not
     * valid MsgImageOld JSON, and the parse exception is only printed.
     */
    val imageP: MsgImageOld?
        get() {
            var gson: MsgImageOld? = null
            val gsonStr = message?.extra
            if (!TextUtils.isEmpty(gsonStr)) {
                try {
                    gson = com.jallalia.lib.im.utils.JsonUtils.getDefaultGson()
                        .fromJson(gsonStr, MsgImageOld::class.java)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            return gson
        }

    /**
     * This always returns false for this message type.
     */
    override fun onClearTimerViewBg(viewHolder: ViewHolder): Boolean {
        return false
    }
}
