/*
 * Implements ILoader on top of Glide's generated GlideApp API, driven by an ImageBuilder. load
 * picks a request type from the builder's flags in the order isBitmap, isGif, isFile, isNewBitmap,
 * and otherwise uses a drawable. Each loader builds a request, applies the shared options in
 * loadDefConf, adds an optional thumbnail and starts it into its target. preload applies the same
 * options without a target. loadDefConf may rewrite config.url and config.thumbnail in place, so a
 * load changes the builder it is given.
 */
package com.jallalia.lib.imageload

import android.app.Activity
import android.content.Context
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import com.blankj.utilcode.util.LogUtils
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.RequestOptions.bitmapTransform
import com.bumptech.glide.request.RequestOptions.circleCropTransform
import com.bumptech.glide.request.target.Target.SIZE_ORIGINAL
import com.jallalia.lib.imageload.config.ILoader
import com.jallalia.lib.imageload.config.ImageBuilder
import com.jallalia.lib.imageload.utils.ImgLoaderUtils
import jp.wasabeef.glide.transformations.BlurTransformation

class GlideLoaderImp : ILoader {
    override fun clear(view: View) {
        GlideApp.with(view.context).clear(view)
    }

    override fun clearDiskCache(context: Context) {
        // Glide requires this call to run off the main thread.
        GlideApp.get(context).clearDiskCache()
    }

    /**
     * 预加载
     */
    override fun preload(config: ImageBuilder) {
        if (config.context == null) {
            return
        }
        // A url that is blank after trimming becomes null; the trimmed text is only tested and not
        // stored back.
        if (config.url != null) config.url
            ?.trim()?.let { if (TextUtils.isEmpty(it)) config.url = null }
        else config.url = null
        val request = GlideApp.with(config.context).asDrawable()
        loadDefConf(request, config)
        request.preload()
    }

    /**
     * 加载处理
     */
    override fun load(config: ImageBuilder) {
        if (config.context == null) {
            return
        }
        if (config.url != null) config.url?.let {
            it.trim().let { if (TextUtils.isEmpty(it)) config.url = null }
        }
        else config.url = null

        // Flags are compared with true, so a null flag counts as false.
        if (config.isBitmap == true) {
            loadBitmap(config)
        } else if (config.isGif == true) {
            loadGif(config)
        } else if (config.isFile == true) {
            loadFile(config)
        } else if (config.isNewBitmap == true) {
            loadBitmapNew(config)
        } else
            loadDrawable(config)
    }

    private fun loadGif(config: ImageBuilder) {
        if (config.context != null && config.imgView != null) {
            val request = GlideApp.with(config.context).asGif()
            loadDefConf(request, config)
            request.into(config.imgView as ImageView)
        }
    }

    private fun loadDrawable(config: ImageBuilder) {
        if (config.context != null && config.imgView != null) {
            // Only this loader skips a finishing Activity.
            if (config.context is Activity) {
                if ((config.context as Activity).isFinishing) return
            }
            val request = GlideApp.with(config.context).asDrawable()
            loadDefConf(request, config)
            // 加载缩略图地址
            if (!TextUtils.isEmpty(config.thumbnail)) {
                // The thumbnail is requested with Glide's default type, which is a drawable.
                val thumbnailRequest = GlideApp.with(config.context).load(config.thumbnail)
                request.thumbnail(thumbnailRequest)
            }
            request.into(config.imgView as ImageView)
        }
    }

    private fun loadFile(config: ImageBuilder) {
        if (config.context == null) {
            return
        }
        val request = GlideApp.with(config.context).asFile()
        loadDefConf(request, config)
        if (!TextUtils.isEmpty(config.thumbnail)) {
            val thumbnailRequest = GlideApp.with(config.context).asFile().load(config.thumbnail)
            request.thumbnail(thumbnailRequest)
        }
        // baseTargetFile wins over customTargetFile, and when neither is set the request is never
        // started.
        if (config.baseTargetFile != null)
            request.into(config.baseTargetFile!!)
        else if (config.customTargetFile != null)
            request.into(config.customTargetFile!!)
    }

    private fun loadBitmap(config: ImageBuilder) {
        if (config.context == null) {
            return
        }
        val request = GlideApp.with(config.context).asBitmap()
        loadDefConf(request, config)
        // 加载缩略图地址
        if (!TextUtils.isEmpty(config.thumbnail)) {
            val thumbnailRequest = GlideApp.with(config.context).asBitmap().load(config.thumbnail)
            request.thumbnail(thumbnailRequest)
        }
        // Throws if baseTarget is unset.
        request.into(config.baseTarget!!)
    }

    private fun loadBitmapNew(config: ImageBuilder) {
        if (config.context == null) {
            return
        }
        // This full-size decode is replaced by loadDefConf's later override when width and height
        // are both positive.
        val request = GlideApp.with(config.context).asBitmap().override(SIZE_ORIGINAL, SIZE_ORIGINAL)
        loadDefConf(request, config)
        if (!TextUtils.isEmpty(config.thumbnail)) {
            val thumbnailRequest = GlideApp.with(config.context).asBitmap().load(config.thumbnail)
            request.thumbnail(thumbnailRequest)
        }
        request.into(config.viewTarget!!)
    }

    /**
     * image默认配置
     */
    private fun loadDefConf(requests: GlideRequest<*>, config: ImageBuilder) {
        // 设置缓存签名
        config.signature?.let { requests.signature(it) }
        // builder中存在缩略图api,但是本地资源不需要api
        if (config.thumbnail != null && !ImgLoaderUtils.isLocal(config.url)) {
            // Runs before the loaders read the thumbnail, so the marker value THUMBNAIL_DEFAULT is
            // already swapped for a compressed url of the main image at RESIZE_MIN, built from the
            // url before any zoom rewrite.
            if (!TextUtils.isEmpty(config.thumbnail) && config.thumbnail == ImgCons.THUMBNAIL_DEFAULT)
                config.thumbnail = ImgLoaderUtils.getImgUrlCompression(config.url, ImgCons.RESIZE_MIN)
            LogUtils.d("GlideLoader:thumbnail->${config.thumbnail}")
        }
        // 当url不为null且需要缩放,且不为本地图片时  开始拼接缩放尺寸
        if (config.url != null && config.isZoom == true && !ImgLoaderUtils.isLocal(config.url)) {
            // A null or zero zoomSize falls back to RESIZE_MIN: zoomSize 0 gives RESIZE_MIN, and
            // 300 gives 300.
            val zoomSize = if (config.zoomSize != null && config.zoomSize != 0)
                config.zoomSize ?: ImgCons.RESIZE_MIN else ImgCons.RESIZE_MIN
            config.url = ImgLoaderUtils.getImgUrlCompression(config.url, zoomSize)
            LogUtils.d("GlideLoader:isZoom->${config.url}")
        }

        // Source priority is bitmap, then drawable, then url.
        if (config.bitmap != null) {
            requests.load(config.bitmap)
        } else if (config.drawable != null) {
            requests.load(config.drawable)
        } else {
            requests.load(config.url)
        }
        if (config.width > 0 && config.height > 0)
            requests.override(config.width, config.height)
        if (config.centerCrop) {
            requests.centerCrop()
        }
        // Applied after the width and height override, so original wins when both are set.
        if (config.original == true) {
            requests.override(SIZE_ORIGINAL)
        }
        // A null isFile leaves Glide's default disk cache strategy.
        if (config.isFile == false) {
            requests.diskCacheStrategy(DiskCacheStrategy.ALL)
        }
        // With no placeholder, the default image is used both as placeholder and as error, and
        // CENTER_INSIDE is applied.
        if (config.placeHolder != 0) {
            requests.placeholder(config.placeHolder)
                .error(config.placeHolder)
        } else {
            requests.placeholder(R.drawable.app_default_img_c)
                .error(R.drawable.app_default_img_c)
            applyScaleType(requests, ImageView.ScaleType.CENTER_INSIDE)
        }
        // 设置error
        if (config.error != 0) {
            // Set after the placeholder, so it replaces the placeholder used as the error image.
            requests.error(config.error)
        }
        // 高斯模糊
        if (config.blur != -1) {
            requests.apply(bitmapTransform(BlurTransformation(config.blur)))
        }
        // 圆形
        if (config.rounded == -1) {
            // A rounded value of -1 means a circle, and positive values are dp converted to px.
            // config.scaleType is applied only when rounded is 0 or below -1.
            requests.apply(circleCropTransform())
        } else if (config.rounded > 0) {
            val rounded = ImgLoaderUtils.dip2px(config.context, config.rounded.toFloat())
            if (rounded > 0) {
                if (config.scaleType == ImageView.ScaleType.CENTER_CROP) {
                    val corners = RoundedCorners(rounded)
                    // CenterCrop and the corners go in one transforms call, so the image is
                    // cropped and then rounded.
                    requests.apply(RequestOptions().transforms(CenterCrop(), corners))
                } else {
                    requests.apply(bitmapTransform(RoundedCorners(rounded)))
                }
            }
        } else {
            config.scaleType?.let { applyScaleType(requests, it) }
        }
        // A null isGif keeps animation on.
        if (config.isGif == false)
            requests.dontAnimate()
    }

    private fun applyScaleType(requests: GlideRequest<*>, scaleType: ImageView.ScaleType) {
        when (scaleType) {
            // FIT_START, CENTER and MATRIX fall to the empty branch and add nothing.
            ImageView.ScaleType.FIT_CENTER, ImageView.ScaleType.FIT_END, ImageView.ScaleType.FIT_XY -> requests.fitCenter()
            ImageView.ScaleType.CENTER_CROP -> requests.centerCrop()
            ImageView.ScaleType.CENTER_INSIDE -> requests.centerInside()
            else ->{}
        }
    }
}
