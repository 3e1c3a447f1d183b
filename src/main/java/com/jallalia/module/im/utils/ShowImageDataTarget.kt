/*
 * Glide target that sizes a rounded image view inside a square of side w according to the shape of
 * the loaded bitmap, and shows the loading drawable while loading and after a failure.
 */
package com.jallalia.module.im.utils

import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.widget.ImageView

import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.jallalia.lib.widget.QMUIRadiusImageView2
import com.jallalia.module.im.R
import com.jallalia.utlis.ImageUtils

class ShowImageDataTarget(private val w: Int, private val img: QMUIRadiusImageView2) :
    SimpleTarget<Bitmap>() {
    override fun onLoadFailed(errorDrawable: Drawable?) {
        super.onLoadFailed(errorDrawable)
        // On failure the view becomes a w by w square.
        img.layoutParams?.width = w
        img.layoutParams?.height = w
        img.setImageResource(R.drawable.new_img_loading)
    }

    override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
        val fw = resource.width
        val fh = resource.height
        // The scale fits the longer side to w. For example, with w=300 and a 600x400 bitmap, scale
        // is 0.5 and the view becomes 300x200 with FIT_XY. Long images become w/3 wide and w tall,
        // and wide images w wide and w/3 tall, both centre-cropped.
        val scale = w * 1.0f / (if (fw < fh) fh else fw)

        val isLong = ImageUtils.isLongImg(resource.width, resource.height)
        val isWide = ImageUtils.isWideImg(resource.width, resource.height)
        val width = if (isLong) {
            img.scaleType = ImageView.ScaleType.CENTER_CROP
            w / 3
        } else if (isWide) {
            img.scaleType = ImageView.ScaleType.CENTER_CROP
            w
        } else {
            img.scaleType = ImageView.ScaleType.FIT_XY
            (fw * scale).toInt()
        }
        val height = if (isLong) w else if (isWide) w / 3 else (fh * scale).toInt()
        img.layoutParams?.width = width
        img.layoutParams?.height = height
        img.setImageBitmap(resource)
    }

    override fun onLoadStarted(placeholder: Drawable?) {
        super.onLoadStarted(placeholder)
        img.setImageResource(R.drawable.new_img_loading)
    }
}
