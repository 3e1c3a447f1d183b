/*
 * Builds the ImageView for one image entry in a merged message list. obtainView parses the child's
 * JSON payload, sizes the view and starts an asynchronous bitmap load; the load callbacks set the
 * bitmap and, on some paths, the final layout params. Two payload kinds produce an image:
 * ImageNew, decoded as MsgImage, and Share, decoded as MsgShare with type Image. Any other content
 * type, or a payload that fails to parse, gives an empty ImageView. When the stored width is zero,
 * sizing moves to loadImage, which measures the loaded bitmap instead. Every returned view gets a
 * click listener that rebuilds the URL list of all image entries in the adapter and opens
 * ChatImageActivity at this entry's position.
 */
package com.jallalia.module.im.model.mergemsg

import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.text.TextUtils
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.core.content.ContextCompat
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.jallalia.im.basic.bean.MsgImage
import com.jallalia.im.basic.bean.MsgMergeChild
import com.jallalia.im.basic.bean.MsgShare
import com.jallalia.im.basic.enums.chat.IMElemType
import com.jallalia.im.basic.enums.chat.IMShareType
import com.jallalia.lib.im.utils.JsonUtils
import com.jallalia.lib.imageload.ImageLoader
import com.jallalia.lib.utlis.LogUtil
import com.jallalia.module.im.R
import com.jallalia.module.im.dapter.MergeMsgAdapter
import com.jallalia.module.im.ui.chat.ChatImageActivity
import com.jallalia.utlis.DensityUtil
import com.jallalia.utlis.ImageUtils
import org.jetbrains.anko.dip

/**
 * Each obtainView call creates a fresh ImageView and parses the payload again; nothing is cached
 * between calls.
 */
class MergeImageMessage(msgMergeChild: MsgMergeChild) : AbsractMergeMessage(msgMergeChild) {

    override fun obtainView(adapter: MergeMsgAdapter, parentView: View, position: Int): View {

        // Size bounds in pixels: the widest allowed side is the screen width less 80dp, and the
        // shortest is 75dp. For example, a 1080px screen at density 3 gives parentMaxWidth = 1080
        // - 240 = 840 and parentMinSize = 225.
        val screenWidth = DensityUtil.getScreenWidth(parentView.context)
        val parentMaxWidth = screenWidth - DensityUtil.dp2px(parentView.context, 80)
        val parentMinSize = DensityUtil.dp2px(parentView.context, 75)

        //图片内容
        val mergeMsgImg = ImageView(parentView.context)
        if (msgMergeChild.contentType == IMElemType.ImageNew) {
            // An empty payload and malformed JSON both give null. In that case nothing is loaded,
            // but the view still gets the click listener below.
            val msgImage: MsgImage? = if (!TextUtils.isEmpty(msgMergeChild.msg))
                try {
                    JsonUtils.getDefaultGson()
                        .fromJson(msgMergeChild.msg, MsgImage::class.java)
                } catch (e: Exception) {
                    e.printStackTrace()
                    null
                }
            else
                null

            msgImage?.let {
                // With no stored width, the view is sized from the decoded bitmap in loadImage
                // instead of by the ratio rules below.
                if (msgImage.w == 0) {
                    loadImage(mergeMsgImg, msgImage.url)
                } else {
                    // The load callback reads isLong later. width and height become both the
                    // view's layout size and the size requested from the loader.
                    var isLong = false
                    var width = 0
                    var height = 0

                    val infoWidth = msgImage.w
                    val infoHeight = msgImage.h

                    val maxWidth = parentMaxWidth
                    val miniSize = parentMinSize
                    // maxRay is the most extreme aspect ratio that still fits between the two
                    // bounds: 840 / 225 ≈ 3.73 in the example above. A more extreme image is
                    // clamped to a fixed long box.
                    val maxRay = maxWidth * 1f / miniSize
                    // Landscape case, using the example bounds. 2000x400 has ray 5 > 3.73, so it
                    // becomes a long 840x225 box. 1000x400 has ray 2.5 and a width over 840, so it
                    // scales to 840 wide and 400 / (1000 / 840) = 336 high. 200x100 has a width of
                    // at most 225, so its height is raised to 225 and its width to 225 * 2 = 450.
                    if (infoWidth > infoHeight) {
                        val ray = infoWidth * 1f / infoHeight
                        if (ray > maxRay) {
                            isLong = true
                            width = maxWidth
                            height = miniSize
                            LogUtil.d("infoWidth > infoHeight ratio > maxRatio ----->  $height  $width")
                        } else {
                            // Here ray is at most maxRay, so miniSize * ray cannot exceed maxWidth
                            // and the upscaled width stays within bounds.
                            if (infoWidth <= miniSize) {
                                height = miniSize
                                width = (miniSize * ray).toInt()
                            } else if (infoWidth <= maxWidth) {
                                width = infoWidth
                                height = infoHeight
                                LogUtil.d("infoWidth < infoHeight infoWidth <= maxAllowWidth ----->  $height  $width")
                            } else {
                                width = maxWidth
                                height = (infoHeight / (infoWidth / maxWidth.toFloat())).toInt()
                                LogUtil.d("infoWidth < infoHeight ray ----->  $height  $width")
                            }
                        }
                    } else if (infoWidth == infoHeight) {
                        if (infoWidth > maxWidth) {
                            height = maxWidth
                            width = maxWidth
                        } else if (infoWidth < miniSize) {
                            height = miniSize
                            width = miniSize
                        } else {
                            height = infoHeight
                            width = infoWidth
                        }
                        LogUtil.d("infoWidth == infoHeight ----->  $height  $width")
                    } else {
                        val ray = infoHeight * 1f / infoWidth
                        if (ray > maxRay) {
                            isLong = true
                            width = miniSize
                            height = maxWidth
                            LogUtil.d("infoWidth < infoHeight ratio > maxRatio ----->  $height  $width")
                        } else {
                            if (infoHeight <= miniSize) {
                                width = miniSize
                                height = (miniSize * ray).toInt()
                            } else if (infoHeight <= maxWidth) {
                                width = infoWidth
                                height = infoHeight
                                LogUtil.d("infoWidth < infoHeight infoHeight <= maxAllowWidth ----->  $height  $width")
                            } else {
                                width = (infoWidth / (infoHeight / maxWidth.toFloat())).toInt()
                                height = maxWidth
                                LogUtil.d("infoWidth < infoHeight ray ----->  $height  $width")
                            }

                        }
                    }


                    // Layout params are fixed before the load starts, so the view keeps this size
                    // whether or not a bitmap arrives. The SimpleTarget requests a bitmap of the
                    // same size.
                    mergeMsgImg.layoutParams = FrameLayout.LayoutParams(width, height)
                    ImageLoader.with(parentView.context)
                        .url(msgImage.url)
                        .asBitmap()
                        .asRounded(2)
                        .into(object : SimpleTarget<Bitmap>(width, height) {
                            override fun onResourceReady(
                                resource: Bitmap,
                                transition: Transition<in Bitmap>?
                            ) {
                                LogUtil.d("resource -> width ${resource.width}  height ${resource.height}")

                                // Long images get CENTER_CROP, so the clamped box is filled by
                                // cropping rather than stretching. Other images keep ImageView's
                                // default FIT_CENTER.
                                if (isLong) {
                                    mergeMsgImg.scaleType = ImageView.ScaleType.CENTER_CROP

                                    mergeMsgImg.setImageBitmap(resource)
                                } else {
                                    mergeMsgImg.setImageBitmap(resource)
                                }

                            }
                        })
                }

            }
        } else if (msgMergeChild.contentType == IMElemType.Share) {
            val msgShare: MsgShare? = if (!TextUtils.isEmpty(msgMergeChild.msg))
                try {
                    JsonUtils.getDefaultGson().fromJson(msgMergeChild.msg, MsgShare::class.java)
                } catch (e: Exception) {
                    e.printStackTrace()
                    null
                }
            else
                null

            // A share entry draws an image only when its type is Image; for other share types the
            // view stays empty.
            if (msgShare != null && msgShare.st == IMShareType.Image) {
                val mergeMsgImgW = DensityUtil.getPercentWidthSizeBigger(parentView.context, 300)

                ImageLoader.with(parentView.context)
                    .url(msgShare.mi)
                    .asRounded(5)
                    .asBitmap()
                    .zoom()
                    .into(object : SimpleTarget<Bitmap>(mergeMsgImgW, mergeMsgImgW) {
                        override fun onResourceReady(
                            bitmap: Bitmap,
                            transition: Transition<in Bitmap>?
                        ) {
                            // The bitmap's longer side is scaled to mergeMsgImgW and the other
                            // side keeps the aspect ratio. If mergeMsgImgW were 600, a 1200x800
                            // bitmap would give scale 0.5 and a 600x400 view.
                            val w = bitmap.width
                            val h = bitmap.height
                            val max: Int = if (w < h) h else w
                            val scale: Float = mergeMsgImgW * 1.0f / max
                            mergeMsgImg.layoutParams = FrameLayout.LayoutParams(
                                (w * scale).toInt(),
                                (h * scale).toInt()
                            )
                            mergeMsgImg.setImageBitmap(bitmap)
                        }

                        // On both start and failure, the view shows the placeholder drawable in a
                        // square mergeMsgImgW on each side. After a successful load,
                        // onResourceReady replaces the square with the bitmap's proportions.
                        override fun onLoadFailed(errorDrawable: Drawable?) {
                            super.onLoadFailed(errorDrawable)
                            mergeMsgImg.layoutParams =
                                FrameLayout.LayoutParams(mergeMsgImgW, mergeMsgImgW)
                            mergeMsgImg.setImageDrawable(
                                ContextCompat.getDrawable(
                                    parentView.context,
                                    R.drawable.new_img_loading
                                )
                            )
                        }

                        override fun onLoadStarted(errorDrawable: Drawable?) {
                            super.onLoadStarted(errorDrawable)
                            mergeMsgImg.layoutParams =
                                FrameLayout.LayoutParams(mergeMsgImgW, mergeMsgImgW)
                            mergeMsgImg.setImageDrawable(
                                ContextCompat.getDrawable(
                                    parentView.context,
                                    R.drawable.new_img_loading
                                )
                            )
                        }
                    })
            }
        }
        // The listener reads adapter.datas when tapped, so the gallery reflects the adapter's
        // items at click time rather than at view creation.
        mergeMsgImg.setOnClickListener {
            // Collect all image messages (new images and shared images) for the gallery
            val messages = ArrayList<AbsractMergeMessage>()
            val datas = adapter.datas.iterator()
            while (datas.hasNext()){

                val next = datas.next()
                // Only Share entries are decoded here. An ImageNew entry qualifies by type alone,
                // even if its payload is empty or malformed.
                val msgShare: MsgShare? = if (next.msgMergeChild.contentType == IMElemType.Share)
                    if (!TextUtils.isEmpty(next.msgMergeChild.msg))
                        try {
                            JsonUtils.getDefaultGson()
                                .fromJson(next.msgMergeChild.msg, MsgShare::class.java)
                        } catch (e: Exception) {
                            e.printStackTrace()
                            null
                        }
                    else
                        null
                else
                    null

                if ((msgShare != null && msgShare.st == IMShareType.Image) || next.msgMergeChild.contentType == IMElemType.ImageNew)
                    messages.add(next)

            }
            val imgs = messages
            val imgList = ArrayList<String>()
            var index = 0
            for ((i, value) in imgs.withIndex()) {
                // This entry is found by matching userId and createTime, not by reference. index
                // is taken as imgList.size before this entry's URL is appended, so it points at
                // the URL about to be added. If several entries match, the last one wins; if none
                // match, index stays 0.
                if (value.msgMergeChild.userId == msgMergeChild.userId && value.msgMergeChild.createTime == msgMergeChild.createTime) {
                    index = imgList.size
                }
                // Each entry is decoded again to get its URL: mi for shares and url for new
                // images.
                if (value.msgMergeChild.contentType == IMElemType.Share) {
                    val msgShare: MsgShare? = if (!TextUtils.isEmpty(value.msgMergeChild.msg))
                        try {
                            JsonUtils.getDefaultGson()
                                .fromJson(value.msgMergeChild.msg, MsgShare::class.java)
                        } catch (e: Exception) {
                            e.printStackTrace()
                            null
                        }
                    else
                        null

                    // An entry whose JSON fails to parse adds no URL, so it does not count
                    // toward the index above.
                    msgShare?.let {
                        imgList.add(it.mi)
                    }
                } else if (value.msgMergeChild.contentType == IMElemType.ImageNew) {
                    val msgImage: MsgImage? = if (!TextUtils.isEmpty(value.msgMergeChild.msg))
                        try {
                            JsonUtils.getDefaultGson()
                                .fromJson(value.msgMergeChild.msg, MsgImage::class.java)
                        } catch (e: Exception) {
                            e.printStackTrace()
                            null
                        }
                    else
                        null

                    msgImage?.let {
                        imgList.add(it.url)
                    }
                }

            }

            // index is a position in imgList, which follows the order of messages.
            ChatImageActivity.startActivity(parentView.context, imgList, index, adapter.messageId)

        }

        // The view is returned at once. Its bitmap, and on the deferred paths its size, arrive
        // later through the loader callbacks.
        return mergeMsgImg
    }


    /**
     * Sizes the view from the decoded bitmap, for images with no stored width. The longer side is
     * scaled to mergeMsgImgW. Bitmaps that ImageUtils.isLongImg flags instead get a box half that
     * width and 30dp taller than it, cropped to fill. The loader is asked for a 260x260 target,
     * while the view size comes from mergeMsgImgW. Before the load completes, and after a failure,
     * the view is a mergeMsgImgW square showing the placeholder.
     */
    private fun loadImage(img: ImageView, url: String) {
        val mergeMsgImgW = DensityUtil.getPercentWidthSizeBigger(img.context, 260)
        ImageLoader.with(img.context)
            .url(url)
            .asBitmap()
            .asRounded(5)
            .zoom()
            .into(object : SimpleTarget<Bitmap>(260, 260) {
                override fun onResourceReady(
                    bitmap: Bitmap,
                    transition: Transition<in Bitmap>?
                ) {
                    val w = bitmap.width
                    val h = bitmap.height
                    LogUtil.e("-------------图片宽高---------($w)---($h)")
                    // For example, if mergeMsgImgW were 520, a non-long 400x1000 bitmap gives
                    // scale 0.52 and a 208x520 view, while a long one gets 260 wide by 520 +
                    // dip(30) high.
                    val max: Int = if (w < h) h else w
                    val scale: Float = mergeMsgImgW * 1.0f / max
                    val isLong = ImageUtils.isLongImg(bitmap.width, bitmap.height)
                    val pW: Int
                    val pH: Int
                    if (isLong) {
                        img.scaleType = ImageView.ScaleType.CENTER_CROP
                        pW = mergeMsgImgW / 2
                    } else {
                        img.scaleType = ImageView.ScaleType.FIT_XY
                        pW = (w * scale).toInt()
                    }
                    pH = if (isLong) {
                        mergeMsgImgW + img.context.dip(30)
                    } else {
                        (h * scale).toInt()
                    }

                    img.layoutParams = FrameLayout.LayoutParams(
                        pW,
                        pH
                    )
                    img.setImageBitmap(bitmap)
                }

                override fun onLoadFailed(errorDrawable: Drawable?) {
                    super.onLoadFailed(errorDrawable)
                    img.layoutParams = FrameLayout.LayoutParams(mergeMsgImgW, mergeMsgImgW)
                    img.setImageResource(R.drawable.new_img_loading)
                }

                override fun onLoadStarted(errorDrawable: Drawable?) {
                    super.onLoadStarted(errorDrawable)
                    img.layoutParams = FrameLayout.LayoutParams(mergeMsgImgW, mergeMsgImgW)
                    img.setImageResource(R.drawable.new_img_loading)
                }
            })
    }

    
}
