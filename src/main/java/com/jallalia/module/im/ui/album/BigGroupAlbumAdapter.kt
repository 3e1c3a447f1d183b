/*
 * A ViewPager adapter that shows one full-screen picture per BeanImg in mediaList. Each page
 * inflates a PhotoView and a SubsamplingScaleImageView, and only one of them is visible at a time.
 * URLs ending in "gif" load straight into the PhotoView as drawables. Other images load as
 * bitmaps; when ImageUtils.isLongImg judges the size long, a compressed copy is shown first while
 * displayLongPic fetches the original file and switches to the subsampling view. destroyItem
 * clears the page's PhotoView request and recycles its long view. getItemPosition returns
 * POSITION_NONE, so notifyDataSetChanged rebuilds every page.
 */
package com.jallalia.module.im.ui.album

import android.content.Context
import android.graphics.Bitmap
import android.graphics.PointF
import android.graphics.drawable.Drawable
import android.view.View
import android.view.ViewGroup
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.target.Target
import com.bumptech.glide.request.transition.Transition
import com.davemorrissey.labs.subscaleview.ImageSource
import com.davemorrissey.labs.subscaleview.ImageViewState
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView
import com.jallalia.encryptalbum.ui.media.MediaPagerActivity
import com.jallalia.im.basic.bean.BeanImg
import com.jallalia.lib.extend.gone
import com.jallalia.lib.extend.visible
import com.jallalia.lib.imageload.GlideApp
import com.jallalia.lib.imageload.ImageLoader
import com.jallalia.module.im.R
import com.jallalia.utlis.ImageUtils
import com.luck.picture.lib.photoview.PhotoView
import com.tencent.mars.xlog.Mloger
import java.io.File

class BigGroupAlbumAdapter(
    var context: Context,
    var mediaList: List<BeanImg>
) : PagerAdapter() {

    /**
     * Holds the page last passed to setPrimaryItem and is exposed through primaryItem; it is null
     * until the pager sets a primary item.
     */
    private var mCurrentView: View? = null

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        // 实例化image界面
        val view = View.inflate(container.context, com.jallalia.encryptalbum.R.layout.item_media_image_layout, null)
        // 长图支持 伸缩，绑定 控件
        val picPhotoview = view.findViewById<PhotoView>(com.jallalia.encryptalbum.R.id.pic_photoview)
        // Both views come from the same layout, and loadImage decides which one stays visible.
        val picLongImg = view.findViewById<SubsamplingScaleImageView>(com.jallalia.encryptalbum.R.id.pic_long_img)
        // 加载 image
        loadImage(view, picPhotoview, picLongImg, mediaList[position].image, position)

        //处理点击 , 退出 Activity
        picPhotoview.setOnPhotoTapListener { _, _, _ ->
            Mloger.e("------------------------------关闭")
            // Uses the container's context rather than the adapter's context field; the tap
            // finishes the host only when it is a MediaPagerActivity and is ignored otherwise.
            val context = container.context
            if (context is MediaPagerActivity) {
                context.finish()
            }
        }

        // The long-image view gets the same close behaviour, because once it is shown the
        // PhotoView is gone and cannot receive taps.
        picLongImg.setOnClickListener {
            val context = container.context
            if (context is MediaPagerActivity) {
                context.finish()
            }
        }

        // 添加到 container .  ViewPager
        (container as ViewPager).addView(view)
        // The inflated view itself is the page key, and isViewFromObject matches it by identity.
        return view
    }

    /**
     * 无论gif,或者 正常jpg,png都是使用 Glide 加载。
     * isDown : 是否下载完成
     * 分别 做 处理，当是 gif 直接显示； 当为 jpg ,png 时 ，判断是否是长图
     */
    private fun loadImage(
        view: View,
        picPhotoview: PhotoView,
        picLongImg: SubsamplingScaleImageView,
        url: String,
        position: Int,
        isDown: Boolean = false
    ) {
        // 1. jpg,png 算为一类，需要 Glide 返回 bitmap 来判断是否是 长图
        // 2. gif 不进行 长图判断，bitmap 不能作为 gif 加载，否则会停留在 第一帧
        if (url.endsWith("gif")) {

            // GIFs never use the subsampling view, so it is hidden before loading starts.
            picPhotoview.visible()
            picLongImg.gone()
            GlideApp.with(context)
                .load(url)
                .thumbnail()
                .placeholder(com.jallalia.lib.imageload.R.drawable.app_default_img_c)
                .error(com.jallalia.lib.imageload.R.drawable.app_default_img_c)
                .listener(object : RequestListener<Drawable> {
                    override fun onLoadFailed(
                        e: GlideException?,
                        model: Any?,
                        target: Target<Drawable>?,
                        isFirstResource: Boolean
                    ): Boolean {
                        Mloger.d("onLoadFailed：" + e?.message)
                        // A failure whose message mentions HttpException shows the illegal-picture
                        // icon, and any other failure shows the default image. The illegal-picture
                        // case returns true so Glide keeps that icon; other failures return false
                        // and let Glide still run its own failure handling.
                        if (e?.message?.contains("HttpException") == true) {
                            picPhotoview.setImageResource(R.drawable.icon_illegal_picture)
                            return true
                        }
                        picPhotoview.setImageResource(R.drawable.app_default_img_c)
                        return false
                    }

                    override fun onResourceReady(
                        resource: Drawable?,
                        model: Any?,
                        target: Target<Drawable>?,
                        dataSource: DataSource?,
                        isFirstResource: Boolean
                    ): Boolean {
                        // Returning false lets Glide put the drawable into picPhotoview itself.
                        return false
                    }
                })
                .into(picPhotoview)
        } else {
            // Bitmaps are requested so that their width and height can be checked; views are only
            // shown or hidden once a result or failure arrives.
            GlideApp
                .with(context)
                .asBitmap()
                .load(url)
                .thumbnail()
                .placeholder(com.jallalia.lib.imageload.R.drawable.app_default_img_c)
                .error(com.jallalia.lib.imageload.R.drawable.app_default_img_c)
                .listener(object : RequestListener<Bitmap> {
                    override fun onLoadFailed(
                        e: GlideException?,
                        model: Any?,
                        target: Target<Bitmap>?,
                        isFirstResource: Boolean
                    ): Boolean {
                        Mloger.d("onLoadFailed：" + e?.message)

                        // Both cases return false, so Glide then calls the CustomTarget's
                        // onLoadFailed, which only switches visibility, and the icon set here
                        // stays on screen.
                        if (e?.message?.contains("HttpException") == true) {
                            picPhotoview.setImageResource(R.drawable.icon_illegal_picture)
                            return false
                        }
                        picPhotoview.setImageResource(R.drawable.app_default_img_c)
                        return false
                    }

                    override fun onResourceReady(
                        resource: Bitmap?,
                        model: Any?,
                        target: Target<Bitmap>?,
                        dataSource: DataSource?,
                        isFirstResource: Boolean
                    ): Boolean {
                        // Returning false passes the bitmap on to the CustomTarget's
                        // onResourceReady below.
                        return false
                    }
                })
                .into(object : CustomTarget<Bitmap>() {
                    override fun onResourceReady(
                        resource: Bitmap,
                        transition: Transition<in Bitmap>?
                    ) {
                        // Writes the loaded URL back into the item; displayLongPic later reads
                        // this field as its thumbnail.
                        mediaList[position].image = url
                        // 1. 判断是否是 长图
                        if (ImageUtils.isLongImg(resource.width, resource.height)) {
                            // 2. 加载长图
                            // 2.1 先加载压缩 bitmap
                            if (!isDown) {
                                // 没有下载完成才加载，防止重复加载
                                picPhotoview.visible()
                                // isDown is never passed by instantiateItem, so it is always false
                                // here, and the compressed preview is always shown before the
                                // original file arrives.
                                picLongImg.gone()
                                // 1. 先加载压缩 bitmap
                                picPhotoview.setImageBitmap(
                                    ImageUtils.compressByScale(
                                        resource,
                                        0.5f,
                                        0.5f
                                    )
                                )
                            }

                            // 2.2 开始下载加载原图
                            displayLongPic(url, view, picPhotoview, picLongImg, position)
                        } else {
                            // A short image is shown in full in the PhotoView, and the long view
                            // stays hidden.
                            picPhotoview.visible()
                            picLongImg.gone()
                            picPhotoview.setImageBitmap(resource)
                        }
                    }

                    override fun onLoadCleared(placeholder: Drawable?) {
                    }

                    // On failure the PhotoView stays visible, so the fallback image set by the
                    // listener is what the user sees.
                    override fun onLoadFailed(errorDrawable: Drawable?) {
                        picPhotoview.visible()
                        picLongImg.gone()
                    }
                })
        }

    }

    /**
     * displayLongPic
     * 1. 使用下载框架的 Cache 缓存策略， 在取出 filePath
     * 2. 使用 SubsamplingScaleImageView 加载该文件路径 显示出长图
     */
    private fun displayLongPic(
        url: String,
        view: View,
        picPhotoview: PhotoView,
        picLongImg: SubsamplingScaleImageView,
        position: Int
    ) {
        // Reached only for images that isLongImg judged long.
        Mloger.e("-------长图 $url")

        // Fetches the original as a File through ImageLoader; the thumbnail is the item's image
        // field, which equals url after the write in loadImage. Only success is handled, so a
        // failure leaves the compressed preview showing.
        ImageLoader.with(view.context).asFile().url(url).thumbnail(mediaList[position].image).intoFile(object : SimpleTarget<File>() {
            override fun onResourceReady(
                resource: File,
                transition: com.bumptech.glide.request.transition.Transition<in File>?
            ) {
                // 使用其原始文件初始化 SubsamplingScaleImageView
                picLongImg.visible()
                // Visibility is swapped only after the file is ready, so the preview stays visible
                // until the original can be shown.
                picPhotoview.gone()
                // Calls the File overload below, not this method again.
                displayLongPic(resource,picLongImg)
            }
        })
    }


    /**
     * displayLongPic 显示长图
     */
    internal fun displayLongPic(bmp: File, longImg: SubsamplingScaleImageView) {
        // Turns on quick-scale, zoom and pan gestures, and a double-tap zoom lasts 100 ms.
        longImg.setQuickScaleEnabled(true)
        longImg.setZoomEnabled(true)
        longImg.setPanEnabled(true)
        longImg.setDoubleTapZoomDuration(100)
        // Center-crop sets the minimum scale so that the image fills the view in both directions;
        // for a tall image this means its width fills the screen.
        longImg.setMinimumScaleType(SubsamplingScaleImageView.SCALE_TYPE_CENTER_CROP)
        longImg.setDoubleTapZoomStyle(SubsamplingScaleImageView.ZOOM_FOCUS_CENTER)
        longImg.setMinimumScaleType(SubsamplingScaleImageView.SCALE_TYPE_CENTER_CROP)
        longImg.setDoubleTapZoomStyle(SubsamplingScaleImageView.ZOOM_FOCUS_CENTER)
        // The requested state (scale 0, center 0,0, orientation 0) is clamped by the view to its
        // minimum scale, so the image opens at its top edge.
        longImg.setImage(
            ImageSource.uri(bmp.absolutePath),
            ImageViewState(0f, PointF(0f, 0f), 0)
        )
    }



    /**
     * The superclass call runs first, and then the page becomes the current view; a non-View
     * object leaves mCurrentView null.
     */
    override fun setPrimaryItem(container: ViewGroup, position: Int, `object`: Any) {
        super.setPrimaryItem(container, position, `object`)
        mCurrentView = `object` as? View
    }

    val primaryItem: View?
        get() = mCurrentView

    /**
     * Removes the page view, clearing its PhotoView request and recycling its long-image view.
     */
    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        val page = `object` as View
        // Clears the Glide request bound to the PhotoView so that a finished load does not reach a
        // removed page.
        GlideApp.with(context).clear(page.findViewById<PhotoView>(com.jallalia.encryptalbum.R.id.pic_photoview))
        // Recycling frees the decoded tiles of a long image before the page is dropped.
        page.findViewById<SubsamplingScaleImageView>(com.jallalia.encryptalbum.R.id.pic_long_img).recycle()
        (container as ViewPager).removeView(page)
    }

    /**
     * One page per list entry, and an empty list shows no pages.
     */
    override fun getCount(): Int = mediaList.size

    override fun isViewFromObject(view: View, any: Any): Boolean = view === any

    override fun getItemPosition(`object`: Any): Int {
        // Every page is reported as changed, so any notifyDataSetChanged call destroys and
        // re-creates all live pages.
        return POSITION_NONE
    }

}
