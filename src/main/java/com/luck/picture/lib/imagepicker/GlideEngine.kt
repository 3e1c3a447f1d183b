/*
 * Loads the picker's images with Glide into plain ImageViews, and in preview sends tall bitmaps to
 * a SubsamplingScaleImageView instead. Every caller of createGlideEngine gets one shared instance,
 * built lazily on the first call. Folder and grid thumbnails are loaded at fixed sizes and
 * center-cropped.
 */
package com.luck.picture.lib.imagepicker

import android.content.Context
import android.graphics.Bitmap
import android.graphics.PointF
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.BitmapImageViewTarget
import com.luck.picture.lib.engine.ImageEngine
import com.luck.picture.lib.listener.OnImageCompleteCallback
import com.luck.picture.lib.widget.longimage.ImageSource
import com.luck.picture.lib.widget.longimage.ImageViewState
import com.luck.picture.lib.widget.longimage.SubsamplingScaleImageView

/**
 * The picker's image loading through Glide.
 */
class GlideEngine private constructor() : ImageEngine {

    override fun loadImage(context: Context, url: String, imageView: ImageView) {
        Glide.with(context).load(url).into(imageView)
    }

    /**
     * Preview: a long image goes to the subsampling view, any other to the image view.
     */
    override fun loadImage(
        context: Context, url: String, imageView: ImageView,
        longImageView: SubsamplingScaleImageView?, callback: OnImageCompleteCallback?
    ) {
        // Loads as a Bitmap so the decoded size can be checked before a view is chosen; the
        // callback shows loading on start and hides it on failure or when the bitmap arrives.
        Glide.with(context).asBitmap().load(url).into(object : BitmapImageViewTarget(imageView) {
            override fun onLoadStarted(placeholder: android.graphics.drawable.Drawable?) {
                super.onLoadStarted(placeholder)
                callback?.onShowLoading()
            }

            override fun onLoadFailed(errorDrawable: android.graphics.drawable.Drawable?) {
                super.onLoadFailed(errorDrawable)
                callback?.onHideLoading()
            }

            override fun setResource(resource: Bitmap?) {
                callback?.onHideLoading()
                if (resource == null) return
                // Long means taller than three times the width: 300x1000 is long (1000 > 900),
                // 300x900 is not.
                val isLong = resource.height > resource.width * 3
                if (isLong && longImageView != null) {
                    longImageView.visibility = android.view.View.VISIBLE
                    imageView.visibility = android.view.View.GONE
                    longImageView.isQuickScaleEnabled = true
                    longImageView.isZoomEnabled = true
                    longImageView.setDoubleTapZoomDuration(100)
                    longImageView.setMinimumScaleType(SubsamplingScaleImageView.SCALE_TYPE_CENTER_CROP)
                    longImageView.setDoubleTapZoomStyle(SubsamplingScaleImageView.ZOOM_FOCUS_CENTER)
                    // The bitmap is wrapped as a cached source and the view starts from scale 0,
                    // center (0,0), orientation 0; quick scale and a 100 ms centered double-tap
                    // zoom are enabled above.
                    longImageView.setImage(ImageSource.cachedBitmap(resource), ImageViewState(0f, PointF(0f, 0f), 0))
                } else {
                    // Either view may still be visible from an earlier image, so each branch hides
                    // the other one.
                    longImageView?.visibility = android.view.View.GONE
                    imageView.visibility = android.view.View.VISIBLE
                    imageView.setImageBitmap(resource)
                }
            }
        })
    }

    override fun loadFolderImage(context: Context, url: String, imageView: ImageView) {
        // A 180x180 target with sizeMultiplier 0.5 decodes the folder cover at about 90x90 pixels.
        Glide.with(context).asBitmap().load(url).override(180, 180).centerCrop().sizeMultiplier(0.5f).into(imageView)
    }

    override fun loadGridImage(context: Context, url: String, imageView: ImageView) {
        Glide.with(context).load(url).override(200, 200).centerCrop().into(imageView)
    }

    companion object {
        /**
         * by lazy is synchronized by default, so concurrent first calls still share one instance.
         */
        private val instance: GlideEngine by lazy { GlideEngine() }

        @JvmStatic
        fun createGlideEngine(): GlideEngine = instance
    }
}
