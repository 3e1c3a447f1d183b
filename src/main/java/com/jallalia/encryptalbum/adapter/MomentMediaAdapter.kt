/*
 * Supplies the pages of a ViewPager that shows a moment's media, building a new view per position
 * from mediaList and removing it on destroy. Video entries show a snapshot thumbnail with a play
 * button, and taps go to host callbacks. Image entries first show a compressed preview in a
 * PhotoView, then download the full file into a SubsamplingScaleImageView. Images that
 * ImageUtils.isLongImg judges long are fetched again from the original URL and shown with pan and
 * zoom. GIFs go to the PhotoView through Glide, whether found by URL or by file type after a
 * decode error.
 */
package com.jallalia.encryptalbum.adapter

import android.content.Context
import android.graphics.BitmapFactory
import android.graphics.PointF
import android.graphics.drawable.Drawable
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.ScreenUtils
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.davemorrissey.labs.subscaleview.ImageSource
import com.davemorrissey.labs.subscaleview.ImageViewState
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView
import com.jallalia.encryptalbum.R
import com.jallalia.lib.api.arouter.AroProviderApi
import com.jallalia.lib.api.circle.BeanMomentMedia
import com.jallalia.lib.api.circle.MomentType
import com.jallalia.lib.extend.gone
import com.jallalia.lib.extend.visible
import com.jallalia.lib.imageload.GlideApp
import com.jallalia.lib.imageload.ImageLoader
import com.jallalia.lib.imageload.ImgCons
import com.jallalia.lib.imageload.utils.ImgLoaderUtils
import com.jallalia.utlis.ImageUtils
import com.luck.picture.lib.photoview.PhotoView
import com.tencent.mars.xlog.Mloger
import java.io.File

/**
 * mediaList is read on every call, so getCount and page contents follow whatever list is currently
 * assigned.
 */
class MomentMediaAdapter(var context: Context, var mediaList: List<BeanMomentMedia>) : PagerAdapter() {

    /**
     * Receives the tapped entry from a PhotoView tap or a long-image click; while null, taps do
     * nothing.
     */
    private var itemClickListener: ((MediaData: BeanMomentMedia) -> Unit)? = null
    /**
     * Shared by image long presses and by long presses on a video thumbnail that has a snapshot
     * URL.
     */
    private var itemLongClickListener: ((MediaData: BeanMomentMedia) -> Unit)? = null
    /**
     * Carries no entry, so the host has to work out which video to play itself, for example from
     * primaryItem.
     */
    private var videoPlayerListener: (() -> Unit)? = null
    private var videoThumbListener: (() -> Unit)? = null
    /**
     * Holds the view last passed to setPrimaryItem, the page ViewPager treats as current.
     */
    private var mCurrentView: View? = null

    fun setVideoPlayerListener(videoPlayerListener: () -> Unit) {
        this.videoPlayerListener = videoPlayerListener
    }

    fun setVideoThumbListener(videoThumbListener: () -> Unit) {
        this.videoThumbListener = videoThumbListener
    }

    fun setItemLongClickListener(itemLongClickListener: ((MediaData: BeanMomentMedia) -> Unit)?) {
        this.itemLongClickListener = itemLongClickListener
    }

    fun setItemClickListener(itemClickListener: ((MediaData: BeanMomentMedia) -> Unit)?) {
        this.itemClickListener = itemClickListener
    }

    /**
     * A layout is inflated every time with no reuse, so each listener below captures this
     * position's mediaData and snapshotUrl; the returned view is also the key matched in
     * isViewFromObject.
     */
    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val mediaData = mediaList[position]
        val view = if (mediaData.type == MomentType.VIDEO.type)
            View.inflate(container.context, R.layout.item_media_video_layout, null)
        else
            View.inflate(container.context, R.layout.item_media_image_layout, null)

        if (mediaData.type == MomentType.VIDEO.type) {
            val meta = mediaList[position].getMeta(GsonUtils.getGson())
            val snapshotUrl = meta.snapshotUrl
            // On failure it shows the loading drawable when a snapshot URL exists, and the
            // illegal-video icon when it is null or empty.
            GlideApp.with(view.findViewById<ImageView>(R.id.iv_thumb))
                .load(snapshotUrl)
                .error(if (!snapshotUrl.isNullOrEmpty()) R.drawable.new_img_loading else R.drawable.icon_illegal_video)
                .into(view.findViewById<ImageView>(R.id.iv_thumb))
            view.findViewById<ImageView>(R.id.start).visible()
            view.findViewById<ImageView>(R.id.start).setOnClickListener {
                videoPlayerListener?.let { callback ->

                    // Ignore playback while an RTC call is in progress
                    AroProviderApi.getCallApi()?.let {
                        // Returning from the click lambda skips the callback and leaves the play
                        // icon visible during a call; when no call API is provided, playback goes
                        // ahead.
                        if (it.isRtcCallIng()) {
                            return@setOnClickListener
                        }
                    }

                    // The play icon is hidden before the callback runs; with no snapshot URL the
                    // tap does nothing.
                    if (snapshotUrl.isNotEmpty()) {
                        view.findViewById<ImageView>(R.id.start).gone()
                        callback.invoke()
                    }
                }
            }
            view.findViewById<FrameLayout>(R.id.fl_thum).setOnClickListener {
                if (snapshotUrl.isNotEmpty()) {
                    videoThumbListener?.invoke()
                }
            }
            view.findViewById<FrameLayout>(R.id.fl_thum).setOnLongClickListener {
                if (snapshotUrl.isNotEmpty()) {
                    itemLongClickListener?.invoke(mediaData)
                }
                // Returning true consumes the long press so it is not also delivered as a click on
                // the thumbnail.
                return@setOnLongClickListener true
            }
            //遮罩
            val infoOverlaysView = view.findViewById<ImageView>(R.id.layer_video)
            infoOverlaysView.gone()
        } else {
            // This is a plain substring test, so a URL like "x.gif?w=1" also takes the GIF path
            // and never reaches the long-image viewer.
            if (mediaList[position].url.contains(".gif")) {
                loadGif(view, mediaList[position].url)
            } else {
                // A null url becomes "", which loadImage answers with the illegal-picture icon.
                loadImage(view, mediaList[position].url ?: "", position)
            }
            //遮罩
            val infoOverlaysView = view.findViewById<ImageView>(R.id.layer_image)
            infoOverlaysView.gone()
            // The tap-position arguments are ignored; any tap on the preview reports the entry.
            view.findViewById<PhotoView>(R.id.pic_photoview).setOnPhotoTapListener { _, _, _ ->
                Mloger.e("------------------------------关闭")
                itemClickListener?.invoke(mediaData)
            }
            view.findViewById<SubsamplingScaleImageView>(R.id.pic_long_img).setOnClickListener {
                itemClickListener?.invoke(mediaData)
            }
            view.findViewById<PhotoView>(R.id.pic_photoview).setOnLongClickListener {
                itemLongClickListener?.invoke(mediaData)
                return@setOnLongClickListener true
            }

            view.findViewById<SubsamplingScaleImageView>(R.id.pic_long_img).setOnLongClickListener {
                itemLongClickListener?.invoke(mediaData)
                return@setOnLongClickListener true
            }
        }

        (container as ViewPager).addView(view)
        return view
    }

    /**
     * Glide decodes into the PhotoView, fitted to center, with a gray placeholder; visibility is
     * not changed here.
     */
    fun loadGif(view: View, lPositionPath: String) {
        GlideApp.with(view.findViewById<PhotoView>(R.id.pic_photoview))
            .load(lPositionPath)
            .fitCenter()
            .placeholder(R.drawable.rect_gray_f7f7f8)
            .into(view.findViewById<PhotoView>(R.id.pic_photoview))
    }

    /**
     * Two loads run side by side: a RESIZE_MIN compressed variant fills the PhotoView quickly
     * while the full url is fetched as a file for loadLocalFile.
     */
    private fun loadImage(view: View, url: String, position: Int, isDown: Boolean = false) {
        view.findViewById<PhotoView>(R.id.pic_photoview).visible()
        // Clears any zoom left on the long-image view before new content arrives.
        view.findViewById<SubsamplingScaleImageView>(R.id.pic_long_img).resetScaleAndCenter()

        if (TextUtils.isEmpty(url)) {
            view.findViewById<PhotoView>(R.id.pic_photoview).setImageResource(R.drawable.icon_illegal_picture)
            return
        }

        ImageLoader.with().url(ImgLoaderUtils.getImgUrlCompression(url, ImgCons.RESIZE_MIN))
            .into(view.findViewById<PhotoView>(R.id.pic_photoview))

        ImageLoader.with(view.context)
            .asFile()
            .url(url)
            .intoFileNew(object : CustomTarget<File>() {
                override fun onResourceReady(
                    resource: File,
                    transition: Transition<in File>?
                ) {

                    // Only a successful download moves on; on failure or clear, the compressed
                    // preview stays as the final image.
                    loadLocalFile(url, position, view, resource)

                }

                override fun onLoadCleared(placeholder: Drawable?) {}
                override fun onLoadFailed(errorDrawable: Drawable?) {}
            })

    }

    /**
     * The listener is registered before setImage so this load's onReady and onImageLoadError are
     * caught.
     */
    private fun loadLocalFile(url: String, position: Int, view: View, resource: File) {
        view.findViewById<SubsamplingScaleImageView>(R.id.pic_long_img)
            .setOnImageEventListener(object : SubsamplingScaleImageView.DefaultOnImageEventListener() {
                override fun onImageLoaded() {
                    super.onImageLoaded()
                    Mloger.d("加载完成  onImageLoaded ")
                }

                override fun onImageLoadError(e: Exception?) {
                    super.onImageLoadError(e)
                    Mloger.d("加载失败   ${ImageUtils.getImageType(resource)}")
                    // A file that really is a GIF, even when its url lacks ".gif", falls back to
                    // Glide in the PhotoView; other errors only print a trace and leave the
                    // preview showing.
                    if (com.blankj.utilcode.util.ImageUtils.getImageType(resource)
                        == com.blankj.utilcode.util.ImageUtils.ImageType.TYPE_GIF
                    ) {
                        loadGif(view, url)
                    }
                    e?.printStackTrace()
                }

                override fun onReady() {
                    super.onReady()
                    // The listener is removed first because displayLongPic later calls setImage on
                    // this same view; if it stayed set, that load's onReady would start another
                    // download, again and again.
                    view.findViewById<SubsamplingScaleImageView>(R.id.pic_long_img)
                        .setOnImageEventListener(null)
                    if (ImageUtils.isLongImg(
                            view.findViewById<SubsamplingScaleImageView>(R.id.pic_long_img).sWidth,
                            view.findViewById<SubsamplingScaleImageView>(R.id.pic_long_img).sHeight
                        )
                    ) {
                        // Long images are downloaded again from the original URL and shown with
                        // the pan and zoom setup; other images keep the file just decoded.
                        displayLongPic(url, view, position)
                    }
                    Mloger.d("加载完成  onReady ")
                    view.findViewById<SubsamplingScaleImageView>(R.id.pic_long_img).visible()
                    view.findViewById<PhotoView>(R.id.pic_photoview).gone()
                }
            })

        val longImg = view.findViewById<SubsamplingScaleImageView>(R.id.pic_long_img)
        // This is screen width over the file's pixel width; for example, a 1080 px screen and a
        // 400 px image give 2.7.
        val ratio = ScreenUtils.getScreenWidth() * 1f / getImageWidth(resource)

        // Images narrower than half the screen get a custom minimum scale equal to the ratio, so
        // the 400 px image at 2.7 fills 1080 px. A 720 px image gives 1.5 and uses center-inside,
        // and an unreadable file reports width -1, which gives a negative ratio and also
        // center-inside.
        if (ratio > 2) {
            longImg.setMinimumScaleType(SubsamplingScaleImageView.SCALE_TYPE_CUSTOM)
            longImg.setMinScale(ratio)
        } else {
            longImg.setMinimumScaleType(SubsamplingScaleImageView.SCALE_TYPE_CENTER_INSIDE)
        }

        Mloger.d("倍数  ${resource.absolutePath}      ${longImg.sWidth}    ${longImg.sHeight}    ${ScreenUtils.getScreenWidth()} ${ScreenUtils.getScreenHeight()}   值 $ratio")
        // Starts at scale 0, center (0,0) and orientation 0 instead of any saved view state.
        longImg.setImage(ImageSource.uri(resource.absolutePath), ImageViewState(0f, PointF(0f, 0f), 0))

    }

    /**
     * Only bounds are decoded, so no pixel memory is allocated; outWidth stays -1 when the file
     * cannot be decoded.
     */
    private fun getImageWidth(file: File): Int {
        val options = BitmapFactory.Options()
        options.inJustDecodeBounds = true// 只解析图片边沿，获取宽高
        BitmapFactory.decodeFile(file.absolutePath, options)
        return options.outWidth
    }

    /**
     * Does nothing when position is past the end of mediaList; otherwise it requests the
     * original-size URL as a file, with the entry's url as thumbnail, and hands the result to the
     * File overload.
     */
    fun displayLongPic(url: String, view: View, position: Int) {
        if (mediaList.size > position) {
            ImageLoader.with(view.context)
                .asFile()
                .let {
                    Mloger.e(url.toString())
                    val imgUrlOri = ImgLoaderUtils.getImgUrlOri(url)
                    Mloger.e(imgUrlOri.toString())
                    it.url(imgUrlOri)
                }
                .thumbnail(mediaList[position].url)
                .intoFile(object : SimpleTarget<File>() {
                    override fun onResourceReady(
                        resource: File,
                        transition: Transition<in File>?
                    ) {
                        // Makes sure the long-image view is the one shown before the new file is
                        // set on it.
                        view.findViewById<SubsamplingScaleImageView>(R.id.pic_long_img).visible()
                        view.findViewById<PhotoView>(R.id.pic_photoview).gone()
                        displayLongPic(
                            resource,
                            view.findViewById<SubsamplingScaleImageView>(R.id.pic_long_img)
                        )
                    }
                })
        }
    }


    /**
     * 显示超长大图
     */
    fun displayLongPic(bmp: File?, longImg: SubsamplingScaleImageView) {
        // 初始化设置
        longImg.isQuickScaleEnabled = true
        longImg.isZoomEnabled = true
        longImg.isPanEnabled = true
        longImg.setDoubleTapZoomDuration(100)
        // Center-crop as the minimum scale makes the image cover the view in both directions, so a
        // long image spans the full width and scrolls along its length; double tap zooms in 100 ms
        // toward the view center.
        longImg.setMinimumScaleType(SubsamplingScaleImageView.SCALE_TYPE_CENTER_CROP)
        longImg.setDoubleTapZoomStyle(SubsamplingScaleImageView.ZOOM_FOCUS_CENTER)
        longImg.setMinimumScaleType(SubsamplingScaleImageView.SCALE_TYPE_CENTER_CROP)
        longImg.setDoubleTapZoomStyle(SubsamplingScaleImageView.ZOOM_FOCUS_CENTER)
        // A null file becomes an empty path.
        longImg.setImage(
            ImageSource.uri(bmp?.absolutePath ?: ""),
            ImageViewState(0f, PointF(0f, 0f), 0)
        )
    }

    /**
     * ViewPager calls this when the current page changes; obj is the view from instantiateItem,
     * and the as? cast stores null for anything else.
     */
    override fun setPrimaryItem(container: ViewGroup, position: Int, obj: Any) {
        super.setPrimaryItem(container, position, obj)
        val view = obj as? View
        mCurrentView = view
    }

    fun getPrimaryItem() = mCurrentView
    /**
     * Returns the same value as getPrimaryItem; the JvmName keeps this getter from clashing with
     * that method's JVM signature.
     */
    val primaryItem @JvmName("primaryItem") get() = mCurrentView

    /**
     * Removes the page view that instantiateItem added to the pager.
     */
    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        (container as ViewPager).removeView(obj as View)
    }

    override fun getCount(): Int = mediaList.size

    /**
     * This works because instantiateItem returns the page view itself as the key.
     */
    override fun isViewFromObject(view: View, obj: Any): Boolean = (view == obj)

    /**
     * POSITION_NONE makes ViewPager destroy and rebuild every page on notifyDataSetChanged, so
     * list changes appear but all media reloads.
     */
    override fun getItemPosition(`object`: Any): Int = POSITION_NONE

}
