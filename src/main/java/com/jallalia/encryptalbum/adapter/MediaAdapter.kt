/*
 * Supplies ViewPager pages for a list of album items, inflating a video layout or an image layout
 * per item and wiring taps and long-presses to callbacks the host sets beforehand. instantiateItem
 * builds each page, adds it to the pager and returns the view itself as the page key, which
 * isViewFromObject and destroyItem rely on. Normal images go through loadImage, which shows
 * ordinary bitmaps in a PhotoView. Images that ImageUtils.isLongImg reports as long are downloaded
 * as a file and shown in the tiling SubsamplingScaleImageView. The page the pager reports as
 * current is kept so the host can reach its views through getPrimaryItem.
 */
package com.jallalia.encryptalbum.adapter

import android.content.Context
import android.graphics.Bitmap
import android.graphics.PointF
import android.graphics.drawable.Drawable
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView

import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager

import com.blankj.utilcode.util.ScreenUtils
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.target.Target
import com.bumptech.glide.request.transition.Transition
import com.davemorrissey.labs.subscaleview.ImageSource
import com.davemorrissey.labs.subscaleview.ImageViewState
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView
import com.jallalia.encryptalbum.R
import com.jallalia.encryptalbum.bean.AlbumDetailBean
import com.jallalia.encryptalbum.enum_.UploadStatus
import com.jallalia.encryptalbum.ui.media.MediaPagerActivity
import com.jallalia.lib.api.arouter.AroProviderApi
import com.jallalia.lib.extend.gone
import com.jallalia.lib.extend.visible
import com.jallalia.lib.imageload.ImageLoader
import com.jallalia.lib.imageload.ImgCons
import com.jallalia.utlis.ImageUtils
import com.luck.picture.lib.photoview.PhotoView
import com.tencent.mars.xlog.Mloger

import java.io.File

/**
 * mediaList is read by position in every page method and written back in loadImage, so its order
 * must not change while pages built from it are alive.
 */
class MediaAdapter(
    var context: Context, var mediaList: MutableList<AlbumDetailBean>
) :
    PagerAdapter() {
    /**
     * Set by setPrimaryItem; stays null until the pager reports a primary page.
     */
    private var mCurrentView: View? = null
    /**
     * These listeners stay null until their setters run, and a null listener makes the matching
     * tap do nothing.
     */
    private var videoPlayerListener: (() -> Unit)? = null
    private var videoThumbListener: (() -> Unit)? = null
    private var itemLongClickListener: ((AlbumDetailBean) -> Unit)? = null

    fun setVideoPlayerListener(videoPlayerListener: () -> Unit) {
        this.videoPlayerListener = videoPlayerListener
    }

    fun setVideoThumbListener(videoThumbListener: () -> Unit) {
        this.videoThumbListener = videoThumbListener
    }

    fun setItemLongClickListener(itemLongClickListener: ((AlbumDetailBean) -> Unit)?) {
        this.itemLongClickListener = itemLongClickListener
    }

    override fun setPrimaryItem(container: ViewGroup, position: Int, `object`: Any) {
        super.setPrimaryItem(container, position, `object`)
        // The as? cast leaves mCurrentView null when the key is not a View, though instantiateItem
        // always returns one.
        mCurrentView = `object` as? View
    }

    /**
     * Returns the view of the page the pager last made primary, for example so the host can find
     * the video views of the visible item.
     */
    fun getPrimaryItem(): View? {
        return mCurrentView
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        // position comes from the pager and is bounded by getCount, so it stays within mediaList.
        val bean = mediaList[position]
        val itemView: View
        // type 200 is a video, status 50 marks illegal content
        if (bean.type == 200) {
            itemView =
                View.inflate(container.context, R.layout.item_media_video_layout, null)
            if (bean.status == 50) { //违规图片
                itemView.findViewById<ImageView>(R.id.iv_thumb).setImageResource(R.drawable.icon_illegal_video)
                itemView.findViewById<ImageView>(R.id.start).gone()
            } else {
                ImageLoader.with().url(mediaList[position].cover_src).into(itemView.findViewById<ImageView>(R.id.iv_thumb))
                itemView.findViewById<ImageView>(R.id.start).visible()
                itemView.findViewById<ImageView>(R.id.start).setOnClickListener {
                    val callApi = AroProviderApi.getCallApi()
                    // Taps are dropped while the call provider reports an RTC call in progress.
                    // When no player listener is set, the start button stays visible and nothing
                    // plays.
                    if (callApi != null && callApi.isRtcCallIng()) {
                        return@setOnClickListener
                    }
                    videoPlayerListener?.let {
                        itemView.findViewById<ImageView>(R.id.start).gone()
                        it.invoke()
                    }
                }
            }

            itemView.findViewById<FrameLayout>(R.id.fl_thum).setOnClickListener {//点击播放或者隐藏控制bar
                videoThumbListener?.invoke()
            }
            // Returning true consumes the long press so no click is delivered after it.
            itemView.findViewById<FrameLayout>(R.id.fl_thum).setOnLongClickListener {
                itemLongClickListener?.let {
                    it.invoke(bean)
                }
                true
            }
            // Either upload-failure status shows the overlay; every other status hides it.
            if (bean.uploadStatus == UploadStatus.upFail || bean.uploadStatus == UploadStatus.upFailData) {
                itemView.findViewById<ImageView>(R.id.layer_video).visible()
            } else {
                itemView.findViewById<ImageView>(R.id.layer_video).gone()
            }
        } else {
            itemView =
                View.inflate(container.context, R.layout.item_media_image_layout, null)
            // Illegal items show a fixed drawable in the PhotoView and never start a network load.
            if (bean.status == 50) {
                itemView.findViewById<PhotoView>(R.id.pic_photoview).visible()
                itemView.findViewById<SubsamplingScaleImageView>(R.id.pic_long_img).gone()
                itemView.findViewById<PhotoView>(R.id.pic_photoview).setImageResource(R.drawable.icon_illegal_picture)//违规图片
            } else {
                loadImage(itemView, mediaList[position].src, position)
            }

            if (bean.uploadStatus == UploadStatus.upFail || bean.uploadStatus == UploadStatus.upFailData) {
                itemView.findViewById<ImageView>(R.id.layer_image).visible()
            } else {
                itemView.findViewById<ImageView>(R.id.layer_image).gone()
            }
            // Tapping either image view closes the pager only when the container's context is a
            // MediaPagerActivity; with any other context the cast yields null and nothing happens.
            itemView.findViewById<PhotoView>(R.id.pic_photoview).setOnPhotoTapListener { _, _, _ ->
                Mloger.e("------------------------------关闭")
                (container.context as? MediaPagerActivity)?.finish()
            }
            itemView.findViewById<SubsamplingScaleImageView>(R.id.pic_long_img).setOnClickListener {
                (container.context as? MediaPagerActivity)?.finish()
            }

            // Both image views report the same bean on long press, so the callback behaves the
            // same whichever view is showing.
            itemView.findViewById<PhotoView>(R.id.pic_photoview).setOnLongClickListener{
                itemLongClickListener?.let {
                    it.invoke(bean)
                }
                true
            }
            itemView.findViewById<SubsamplingScaleImageView>(R.id.pic_long_img).setOnLongClickListener{
                itemLongClickListener?.let {
                    it.invoke(bean)
                }
                true
            }
        }
        (container as ViewPager).addView(itemView)

        // Returning the view itself as the key is what makes the identity check in
        // isViewFromObject hold.
        return itemView
    }

    /**
     * The bitmap is requested downscaled to the screen size. A long image first gets a half-size
     * preview in the PhotoView, so a 720x4000 bitmap becomes 360x2000, and then displayLongPic
     * swaps in the full file. With isDown true the preview step is skipped and only the file load
     * runs.
     */
    private fun loadImage(view: View, url: String, position: Int, isDown: Boolean = false) {
        ImageLoader.with(view.context)
            .asBitmap().url(url)
            .thumbnail(ImgCons.THUMBNAIL_DEFAULT)
            .override(ScreenUtils.getScreenWidth(), ScreenUtils.getScreenHeight())
            .into(object : SimpleTarget<Bitmap>(
                Target.SIZE_ORIGINAL,
                Target.SIZE_ORIGINAL
            ) {
                override fun onResourceReady(
                    resource: Bitmap,
                    transition: Transition<in Bitmap>?
                ) {
                    // Records the loaded url on the item; displayLongPic reads this field back as
                    // its thumbnail url.
                    mediaList[position].src = url
                    if (ImageUtils.isLongImg(resource.width, resource.height)) {
                        if (!isDown) {
                            view.findViewById<PhotoView>(R.id.pic_photoview).visible()
                            view.findViewById<SubsamplingScaleImageView>(R.id.pic_long_img).gone()
                            view.findViewById<PhotoView>(R.id.pic_photoview)
                                .setImageBitmap(ImageUtils.compressByScale(resource, 0.5f, 0.5f))
                        }
                        displayLongPic(url, view, position)
                    } else {
                        view.findViewById<PhotoView>(R.id.pic_photoview).visible()
                        view.findViewById<SubsamplingScaleImageView>(R.id.pic_long_img).gone()
                        view.findViewById<PhotoView>(R.id.pic_photoview).setImageBitmap(resource)
                    }
                }

                // On failure the page falls back to the loading drawable in the PhotoView and
                // keeps the long-image view hidden.
                override fun onLoadFailed(errorDrawable: Drawable?) {
                    view.findViewById<PhotoView>(R.id.pic_photoview).visible()
                    view.findViewById<SubsamplingScaleImageView>(R.id.pic_long_img).gone()
                    view.findViewById<PhotoView>(R.id.pic_photoview)
                        .setImageResource(R.drawable.new_img_loading)
                }
            })
    }

    /**
     * Fetches the image as a local file because the long view is given a file path as its source.
     * Only when the file is ready does it make the long view visible and hide the PhotoView
     * preview.
     */
    private fun displayLongPic(url: String, buffer: View, position: Int) {
        Mloger.e("-------长图 $url")
        ImageLoader.with(buffer.context)
            .asFile().url(url)
            .thumbnail(mediaList[position].src)
            .intoFile(object : SimpleTarget<File>() {
                override fun onResourceReady(
                    resource: File,
                    transition: Transition<in File>?
                ) {
                    buffer.findViewById<SubsamplingScaleImageView>(R.id.pic_long_img).visible()
                    buffer.findViewById<PhotoView>(R.id.pic_photoview).gone()
                    displayLongPic(resource, buffer.findViewById(R.id.pic_long_img))
                }
            })
    }

    /**
     * Enables zoom, pan and quick scale, and sets a 100 ms double-tap zoom that moves the tapped
     * point to the centre. The centre-crop minimum scale keeps the image from zooming out below
     * filling the view, so a tall image always spans the full width. The image is opened with an
     * explicit state of scale 0, centre (0,0) and orientation 0.
     */
    internal fun displayLongPic(bmp: File, longImg: SubsamplingScaleImageView) {
        longImg.setQuickScaleEnabled(true)
        longImg.setZoomEnabled(true)
        longImg.setPanEnabled(true)
        longImg.setDoubleTapZoomDuration(100)
        longImg.setMinimumScaleType(SubsamplingScaleImageView.SCALE_TYPE_CENTER_CROP)
        longImg.setDoubleTapZoomStyle(SubsamplingScaleImageView.ZOOM_FOCUS_CENTER)
        longImg.setMinimumScaleType(SubsamplingScaleImageView.SCALE_TYPE_CENTER_CROP)
        longImg.setDoubleTapZoomStyle(SubsamplingScaleImageView.ZOOM_FOCUS_CENTER)
        longImg.setImage(ImageSource.uri(bmp.absolutePath), ImageViewState(0.0f, PointF(0f, 0f), 0))
    }

    /**
     * Pairs with addView in instantiateItem; an image page's long-image view is recycled.
     */
    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        (`object` as View).findViewById<SubsamplingScaleImageView>(R.id.pic_long_img)?.recycle()
        (container as ViewPager).removeView(`object` as View)
    }

    /**
     * Keys are the page views themselves, so an identity comparison is enough.
     */
    override fun isViewFromObject(view: View, `object`: Any): Boolean {
        return view === `object`
    }

    /**
     * The pager bounds positions by this count, so it must be told of mediaList size changes
     * through notifyDataSetChanged.
     */
    override fun getCount(): Int {
        return mediaList.size
    }

    /**
     * POSITION_NONE makes the pager destroy and rebuild every page on notifyDataSetChanged. Edits
     * to mediaList, such as a changed upload status, then show up, at the cost of reloading every
     * image.
     */
    override fun getItemPosition(`object`: Any): Int {
        return POSITION_NONE
    }
}
