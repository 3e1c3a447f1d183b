/*
 * Shows one sticker message enlarged in the middle of the screen. A MsgSticker is read from the
 * intent extras, and its w and h are turned into a pixel box by calculateRect. That box sets both
 * the GifImageView's layout size and Glide's override size. Glide then loads the url as raw bytes,
 * which are shown as an animated GIF when type is 0 and as a bitmap otherwise. The go function
 * starts this screen with the sticker under the "extraData" key.
 */
package com.jallalia.module.im.ui.chat

import android.content.Context
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.view.Gravity
import android.widget.FrameLayout
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.jallalia.im.basic.bean.MsgSticker
import com.jallalia.lib.base.BaseActivity
import com.jallalia.lib.extend.getExtraData
import com.jallalia.lib.imageload.GlideApp
import com.jallalia.lib.utlis.LogUtil
import com.jallalia.module.im.R
import com.jallalia.utlis.DensityUtil
import org.jetbrains.anko.backgroundColor
import org.jetbrains.anko.startActivity
import pl.droidsonroids.gif.GifDrawable
import pl.droidsonroids.gif.GifImageView

/**
 * 表情包预览
 */

class StickerWatchActivity : BaseActivity() {

    override fun getContentViewId(): Int =R.layout.activity_sticker_watch

    override fun initEventAndData() {
            (intent.getExtraData() as? MsgSticker)?.run {
               // The longer side is pinned to 320 dp and the other side is scaled by the aspect
               // ratio. For example, w=200, h=100 passes (320, 160), and w=100, h=200 passes (160,
               // 320). When w=0 and h=0, the equal branch passes (320, 320), and calculateRect
               // then handles any zero side.
               val d: IntArray = when {
                    w > h -> {
                        calculateRect(mActivity, 320, (320.0 * h / w).toInt())
                    }
                    w == h -> {
                        calculateRect(mActivity,320, 320)
                    }
                    else -> {
                        calculateRect(mActivity,(320.0 * w / h).toInt(), 320)
                    }
                }
                var imageView= GifImageView(mActivity)
                // These caps are in pixels, the same 320 dp bound that sizes the longer side.
                val maxSize=DensityUtil.dp2px(mActivity,320)
                imageView.maxHeight=maxSize
                imageView.maxWidth=maxSize
                val lps = FrameLayout.LayoutParams(d[0], d[1])
                lps.gravity= Gravity.CENTER
                findViewById<FrameLayout>(R.id.layoutContent).addView(imageView,lps)
                // The image is loaded as a ByteArray, not a Drawable, so the same bytes can first
                // be tried as a GIF and then decoded as a still bitmap.
                GlideApp.with(mActivity)
                        .`as`(ByteArray::class.java)
                        .override(d[0], d[1])
                        .load(url)
                        .into(object : SimpleTarget<ByteArray>() {
                            override fun onResourceReady(
                                resource: ByteArray,
                                transition: Transition<in ByteArray>?
                            ) {
                                // A type of 0 is treated as a GIF. If GifDrawable rejects the
                                // bytes, the catch logs the url and falls back to a bitmap decode.
                                // BitmapFactory returns null for bytes it cannot decode, which
                                // leaves the view empty.
                                if (type==0) {
                                    try {
                                        val gif = GifDrawable(resource)
                                        imageView.backgroundColor = Color.TRANSPARENT
                                        imageView.setImageDrawable(gif)
                                    } catch (e: Exception) {
                                        LogUtil.d(url)
                                        val mBitmap = BitmapFactory.decodeByteArray(
                                                resource, 0, resource.size)
                                        imageView.setImageBitmap(mBitmap)
                                    }
                                } else {
                                    val mBitmap = BitmapFactory.decodeByteArray(
                                        resource, 0, resource.size)
                                    imageView.setImageBitmap(mBitmap)
                                }
                            }

                            override fun onLoadFailed(errorDrawable: Drawable?) {
                                super.onLoadFailed(errorDrawable)
                                imageView.setImageResource(R.drawable.app_default_img_c)
                            }

                            // The default image shows as a placeholder while the bytes load.
                            // onLoadFailed reuses it, so a failure looks the same as loading.
                            override fun onLoadStarted(placeholder: Drawable?) {
                                super.onLoadStarted(placeholder)
                                imageView.setImageResource(R.drawable.app_default_img_c)
                            }
                        })

            }
    }

    companion object {

        fun go(context: Context, msgSticker: MsgSticker) {
            context.startActivity<StickerWatchActivity>("extraData" to msgSticker)
        }
    }
    /**
     * Converts a dp size to pixels and limits the longer side to the screen width, keeping the
     * ratio. For example, at density 3 on a 1080 px screen, (320, 160) becomes 960 by 480 with no
     * cap. At density 4 it becomes 1280 by 640, which is capped to 1080 by 1080/(1280/640)=540. A
     * zero side becomes the other side or the screen width, so the box is never 0 in that
     * dimension.
     */
    private fun calculateRect(context: Context, ow:Int, oh:Int): IntArray {
        val width =DensityUtil.getScreenWidth(context)//屏幕宽度，最大宽度
        val owDp=DensityUtil.dp2px(context,ow)
        val ohDp=DensityUtil.dp2px(context,oh)
        val d = IntArray(2)
        // Equal sides take the portrait branch. In both branches the limit is the screen width,
        // including for the height.
        if (owDp > ohDp) {
            //横
            if (owDp > width) {
                d[0] = width
                if (ohDp == 0) {
                    d[1] = width
                } else {
                    d[1] = (width / (owDp * 1F / ohDp)).toInt()
                }
            } else {
                d[0] = owDp
                d[1] = if (ohDp == 0) owDp else ohDp
            }
        } else {
            //竖
            if (ohDp > width) {
                d[1] = width
                if (owDp == 0) {
                    d[0] = width
                } else {
                    d[0] = (width / (ohDp * 1F / owDp)).toInt()
                }
            } else {
                // A zero height becomes the full screen width, and a zero width then copies that
                // height.
                d[1] = if (ohDp == 0) width else ohDp
                d[0] = if (owDp == 0) d[1] else owDp
            }

        }
        return d
    }
}
