/*
 * A ViewPager adapter that builds one page per media item. Video items get a thumbnail whose taps
 * and long presses go to listeners set from outside. Image items get either a Glide GIF or a
 * two-stage load: a small compressed preview in an ImageView, then the full file in a
 * SubsamplingScaleImageView that replaces the preview once it is ready. instantiateItem picks the
 * layout and hands off to viewVideo or viewImage; viewImage calls loadImage, which fetches a file
 * and passes it to loadLocalFile. Within this adapter, nowImg is assigned only in loadLocalFile,
 * and showDialog returns early without it, so the image long-press menu depends on that load
 * having finished.
 */
package com.jallalia.im.widgets.adapter

import android.app.Activity
import android.content.Context
import android.content.res.Configuration
import android.graphics.BitmapFactory
import android.graphics.PointF
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.davemorrissey.labs.subscaleview.ImageSource
import com.davemorrissey.labs.subscaleview.ImageViewState
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView
import com.jallalia.im.R
import com.jallalia.lib.api.bean.BaseBeanMedia
import com.jallalia.lib.api.bean.BeanGalleryImage
import com.jallalia.lib.api.bean.BeanGalleryVideo
import com.jallalia.lib.app.BaseApp
import com.jallalia.lib.base.MediaOpDialog
import com.jallalia.lib.extend.gone
import com.jallalia.lib.extend.visible
import com.jallalia.lib.framework.extend.mLaunchJob
import com.jallalia.lib.framework.extend.mMain
import com.jallalia.lib.imageload.GlideApp
import com.jallalia.lib.imageload.ImageLoader
import com.jallalia.lib.imageload.ImgCons
import com.jallalia.lib.imageload.pro.ProgressInfo
import com.jallalia.lib.imageload.pro.ProgressListener
import com.jallalia.lib.imageload.pro.ProgressManager
import com.jallalia.lib.imageload.utils.ImgLoaderUtils
import com.jallalia.lib.utlis.cache.SDCacheHelper
import com.jallalia.lib.widget.dialog.BaseNiceDialog
import com.jallalia.module.rtcui.widget.floatwindow.ScreenUtils
import com.jallalia.utlis.FileUtils
import com.jallalia.utlis.ImageUtils
import com.jallalia.utlis.ToastUtil
import com.qmuiteam.qmui.widget.QMUILoadingView
import com.tencent.mars.xlog.Mloger
import java.io.File

open class BaseMediaDetailAdapter<T : BaseBeanMedia>(var context: Context, var mediaList: List<T>) :
    PagerAdapter() {

    /**
     * Receives the page's item on a video long press; while it is null, the long press is still
     * consumed and nothing happens.
     */
    private var videoLongClickListener: ((item: T) -> Unit)? = null//视频长按菜单
    /**
     * Called when the start button is tapped, with no arguments, so the caller has to find the
     * current page itself, for example through getPrimaryItem.
     */
    private var videoPlayerListener: (() -> Unit)? = null    // 播放视频
    private var videoThumbListener: (() -> Unit)? = null   // 隐藏缩略图
    /**
     * Set by setPrimaryItem each time the pager settles on a page; it stays null until the first
     * call.
     */
    private var mCurrentView: View? = null      // 当前显示的视图
    /**
     * The last dialog opened by showDialog, kept so that onConfigurationChanged can dismiss it.
     */
    protected var dialog: BaseNiceDialog? = null
    /**
     * Checked only by the two image long-press handlers; the video long press ignores it.
     */
    var canLongClick: Boolean = true
    /**
     * Subclasses can read this flag; setCollect turns it on and nothing in this class turns it
     * off.
     */
    protected var collect: Boolean = false

    fun setCollect() {
        collect = true
    }

    fun setVideoPlayerListener(videoPlayerListener: () -> Unit) {
        this.videoPlayerListener = videoPlayerListener
    }

    fun setVideoThumbListener(videoThumbListener: () -> Unit) {
        this.videoThumbListener = videoThumbListener
    }

    fun setVideoLongClickListener(videoLongClickListener: (item: T) -> Unit) {
        this.videoLongClickListener = videoLongClickListener
    }

    /**
     * Chooses the layout by whether the media is a BeanGalleryVideo. Media that is neither video
     * nor image still gets the picture layout added to the container, but nothing binds it.
     */
    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val data = mediaList[position]
        val media = data.media
        var isVideo = media is BeanGalleryVideo
        val view: View = if (isVideo) {
            View.inflate(container.context, R.layout.item_video_show, null)
        } else {
            View.inflate(container.context, R.layout.item_big_picture_show, null)
        }
        if (isVideo) {
            viewVideo(data, media as BeanGalleryVideo, view)
        } else if (media is BeanGalleryImage) {
            viewImage(data, media as BeanGalleryImage, view, position)
        }
        container.addView(view)
        return view!!
    }

    override fun getItemPosition(`object`: Any): Int {
        // POSITION_NONE makes the pager destroy and re-create every page on notifyDataSetChanged,
        // so zoom and load state on each page start over.
        return POSITION_NONE//this function is necessary, or notifyDataSetChanged will no effect
    }

    override fun getCount(): Int {
        return mediaList.size
    }

    /**
     * instantiateItem returns the page view itself, so the key object and the view are compared by
     * identity.
     */
    override fun isViewFromObject(view: View, `object`: Any): Boolean {
        return view === `object`
    }

    /**
     * Removes the same view that instantiateItem added. The cast means the container must be a
     * ViewPager.
     */
    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        (container as ViewPager).removeView(`object` as View)
    }

    override fun setPrimaryItem(container: ViewGroup, position: Int, `object`: Any) {
        super.setPrimaryItem(container, position, `object`)
        mCurrentView = `object` as? View
    }

    fun getPrimaryItem(): View? = mCurrentView


    /**
     * Only a NullPointerException from the base class is caught and logged; any other exception
     * still propagates.
     */
    override fun finishUpdate(container: ViewGroup) {
        try {
            super.finishUpdate(container)
        } catch (nullPointerException: NullPointerException) {
            Mloger.d("Catch the NullPointerException in FragmentPagerAdapter.finishUpdate")
        }
    }


    /**
     * The thumbnail comes from imagePath and the blur layer is hidden. The play and thumbnail taps
     * forward to their listeners without the item.
     */
    open fun viewVideo(
        data: T,
        media: BeanGalleryVideo,
        view: View
    ) {
        ImageLoader.with().url(media.imagePath).placeHolder(R.drawable.app_default_img)
            .into(view.findViewById<ImageView>(R.id.iv_thumb))
        view.findViewById<ImageView>(R.id.iv_blur).gone()
        //点击播放
        view.findViewById<ImageView>(R.id.start).setOnClickListener {
            videoPlayerListener?.invoke()
        }
        view.findViewById<FrameLayout>(R.id.fl_thum).setOnClickListener {
            videoThumbListener?.invoke()
        }
        //长按菜单
        view.findViewById<FrameLayout>(R.id.fl_thum).isLongClickable = true
        // Returns true so the long press is consumed even when no listener is set.
        view.findViewById<FrameLayout>(R.id.fl_thum).setOnLongClickListener {
            videoLongClickListener?.invoke(data)
            true
        }
    }

    /**
     * The save button and the original-image label start hidden; loadLocalFile shows the save
     * button later when showSave allows it.
     */
    open fun viewImage(
        data: T,
        media: BeanGalleryImage,
        view: View,
        position: Int
    ) {
        view.findViewById<ImageView>(R.id.iv_save).visibility = View.GONE
        view.findViewById<TextView>(R.id.tv_original).gone()
        if (media.isGif) {
            loadGif(view, media)
        } else {
            // The non-GIF path loads the RESIZE_NORMAL compressed URL, and that URL is what
            // loadImage fetches and nowImg records. The uncompressed imagePath is fetched only
            // through the tv_original click and downOriUrl.
            val imgUrlCompression = ImgLoaderUtils.getImgUrlCompression(media.imagePath, ImgCons.RESIZE_NORMAL)
            Mloger.e("------------------oldUrl==>" + imgUrlCompression)
            loadImage(
                view,
                imgUrlCompression,
                position,
                loadview = view.findViewById<QMUILoadingView>(R.id.progressBar)
            )
        }
        view.findViewById<TextView>(R.id.tv_original).setOnClickListener {
            downOriUrl(
                view, media.imagePath, position
            )
        }
        //单击关闭预览
        view.findViewById<ImageView>(R.id.pic_photoview).setOnClickListener {
            Mloger.e("------------------------------关闭")
            (view.context as Activity).onBackPressed()
        }
        view.findViewById<SubsamplingScaleImageView>(R.id.pic_long_img).setOnClickListener {
            (view.context as Activity).onBackPressed()
        }
        //长按弹窗
        view.findViewById<SubsamplingScaleImageView>(R.id.pic_long_img).setOnLongClickListener {
            Mloger.d("----------长按 pic_long_img")
            // The item is looked up from mediaList at press time, so showDialog sees any nowImg
            // set after the page was built.
            if (canLongClick) {
                showDialog(mediaList[position])
            }
            true
        }
        view.findViewById<ImageView>(R.id.pic_photoview).setOnLongClickListener {
            Mloger.d("----------长按 pic_photoview")
            if (canLongClick) {
                showDialog(mediaList[position])
            }
            true
        }
    }


    /**
     * 加载Gif
     *
     * @param view  item视图
     * @param media 图片数据
     */
    internal fun loadGif(view: View, media: BeanGalleryImage) {
        media.isGif = true

        view.findViewById<ImageView>(R.id.pic_photoview).visible()
        view.findViewById<SubsamplingScaleImageView>(R.id.pic_long_img).gone()
        // 使用Glide加载Gif
        GlideApp.with(view.findViewById<ImageView>(R.id.pic_photoview)).load(media.imagePath)
            .fitCenter().placeholder(R.drawable.rect_gray_f7f7f8)
            .into(view.findViewById<ImageView>(R.id.pic_photoview))
    }




    /**
     * Returns early until a file load has set nowImg. It then fetches nowImg as a file and builds
     * the dialog only when that file is ready, so a failed fetch shows no dialog. The context must
     * be an AppCompatActivity.
     */
    open fun showDialog(item: T) {
        if (TextUtils.isEmpty(item.nowImg)) {
            return
        }
        val lMedia = item.media
        if (lMedia is BeanGalleryImage) {
            ImageLoader.with(BaseApp.instance()).asFile().url(item.nowImg!!).intoFileNew(object : CustomTarget<File>() {
                override fun onLoadCleared(placeholder: android.graphics.drawable.Drawable?) {
                }

                override fun onResourceReady(resource: File, transition: Transition<in File>?) {

                    // The dialog is given the media's imagePath, width and height, not the fetched
                    // file or nowImg.
                    val builder = MediaOpDialog((context as AppCompatActivity)).isImage(true).url(lMedia.imagePath)
                        .width(lMedia.width)
                        .height(lMedia.height)
                    builder.addSendToFriend()
                    builder.addCollect()
                    builder.addEncryptAlbum()
                    builder.addSave()
                    builder.addEdit()

                    dialog = builder.show()


                }

            })
        }


    }

    /**
     * Dismisses the last dialog shown, if there is one; newConfig is not read.
     */
    fun onConfigurationChanged(newConfig: Configuration) {
        dialog?.dismissAllowingStateLoss()
    }


    /**
     * 加载图片：本地文件直接显示，否则先显示缩略图，再下载原图显示
     *
     * @param view     item视图
     * @param url      图片地址
     * @param position item position
     * @param loadview 加载结束后隐藏的进度view
     */
    protected open fun loadImage(
        view: View,
        url: String,
        position: Int,
        isDown: Boolean = false,
        loadview: View? = null
    ) {
        Mloger.d("-----loadImage   " + url)
        // A URL that is an existing local file path skips the network and goes straight to
        // loadLocalFile.
        if (FileUtils.isFileExists(url)) {
            val file = FileUtils.getFileByPath(url)
            loadLocalFile(url,position, view, file, loadview)
            return

        } else {
            // 加载小图
            view.findViewById<ImageView>(R.id.pic_photoview).visible()
            // downOriUrl calls loadImage again on the same page, so this resets zoom and pan left
            // over from the previous image.
            view.findViewById<SubsamplingScaleImageView>(R.id.pic_long_img)?.resetScaleAndCenter()
            // The RESIZE_MIN preview fills the ImageView while the full file downloads.
            ImageLoader.with().url(ImgLoaderUtils.getImgUrlCompression(url, ImgCons.RESIZE_MIN))
                .into(view.findViewById<ImageView>(R.id.pic_photoview))
            // If the load is cleared or fails, only the spinner is hidden and the small preview
            // stays visible.
            ImageLoader.with(view.context).asFile().url(url)
                .intoFileNew(object : CustomTarget<File>() {
                    override fun onLoadCleared(placeholder: android.graphics.drawable.Drawable?) {
                        if (loadview != null) {
                            loadview.gone()
                        }
                    }

                    override fun onLoadFailed(errorDrawable: android.graphics.drawable.Drawable?) {
                        if (loadview != null) {
                            loadview.gone()
                        }
                    }

                    override fun onResourceReady(
                        resource: File,
                        transition: Transition<in File>?
                    ) {
                        // The requested url, not the cached file path, is passed on, so nowImg
                        // stores the url.
                        loadLocalFile(url,position, view, resource, loadview)

                    }

                })

            return
        }

    }

    /**
     * Records the url on the item, wires the save button, installs a one-shot event listener,
     * chooses the minimum scale from the file's real dimensions and then sets the image. onReady
     * later swaps the preview ImageView for the large view.
     */
    private fun loadLocalFile(
        url:String,
        position: Int,
        view: View,
        resource: File,
        loadview: View?
    ) {
        Mloger.d("-----loadImage  resource   " + url + "   " + resource)



        // This bounds check guards against the list having shrunk since the page was built; nowImg
        // is what showDialog requires.
        if(mediaList.size>position){
            mediaList[position].nowImg = url
        }

        // 显示保存按钮

        if (showSave()) {
            // Save copies the downloaded file into saveImagePath, and the toast names that
            // directory.
            view.findViewById<ImageView>(R.id.iv_save).visibility = View.VISIBLE
            view.findViewById<ImageView>(R.id.iv_save)?.setOnClickListener {
                ImageUtils.saveImageToGallery(context,resource,SDCacheHelper.getInstance().saveImagePath, false)
                val str = context.getString(
                    R.string.im_save_in_directory,
                    SDCacheHelper.getInstance().saveImagePath
                )
                ToastUtil.showShort(str);
            }
        } else {
            view.findViewById<ImageView>(R.id.iv_save)?.gone()
        }

        view.findViewById<SubsamplingScaleImageView>(R.id.pic_long_img)?.setOnImageEventListener(
            object : SubsamplingScaleImageView.DefaultOnImageEventListener() {
                override fun onImageLoaded() {
                    super.onImageLoaded()
                    Mloger.d("加载完成  onImageLoaded ")
                }

                // A decode failure is checked against the file's actual bytes; if they are a GIF,
                // the page switches to Glide through loadGif. Other failures leave the preview
                // showing.
                override fun onImageLoadError(e: Exception?) {
                    super.onImageLoadError(e)
                    Mloger.d("加载失败   " + ImageUtils.getImageType(resource))
                    // 解码失败时，若实际是Gif则改用Glide显示
                    if (com.blankj.utilcode.util.ImageUtils.getImageType(resource)
                        == com.blankj.utilcode.util.ImageUtils.ImageType.TYPE_GIF
                    ) {
                        if (mediaList.size > position) {
                            loadGif(view, mediaList[position].media as BeanGalleryImage)
                        }
                    }
                    e?.printStackTrace()
                }


                // The listener removes itself so later events do not re-run this block; each
                // loadLocalFile call installs a fresh one. sWidth and sHeight are the decoded
                // source size, available from this callback on.
                override fun onReady() {
                    super.onReady()
                    view.findViewById<SubsamplingScaleImageView>(R.id.pic_long_img)
                        ?.setOnImageEventListener(null)


                    if (ImageUtils.isLongImg(
                            view.findViewById<SubsamplingScaleImageView>(R.id.pic_long_img).sWidth,
                            view.findViewById<SubsamplingScaleImageView>(R.id.pic_long_img).sHeight
                        )
                    ) {
                        // Long images get pan and zoom enabled and a top-anchored scale type
                        // before the view is shown.
                        displayLongPic(url, view, position, resource)

                    }
                    Mloger.d(
                        "加载完成  onReady ${view.findViewById<SubsamplingScaleImageView>(R.id.pic_long_img).appliedOrientation}"
                    )


                    view.findViewById<SubsamplingScaleImageView>(R.id.pic_long_img).visible()
                    view.findViewById<ImageView>(R.id.pic_photoview).gone()
                }
            }
        )
        // For example, with a screen width of 1080 and an image 400 wide, ratio = 2.7 > 2, so the
        // minimum scale is 2.7 and the maximum is 5.4. If the bounds decode fails, the width is
        // -1, the ratio is negative and CENTER_INSIDE is used.
        val widthHeight = getImageWidth(resource)
        val ratio = ScreenUtils.getScreenWidth() / widthHeight.first.toFloat()
        // 图片宽度不到屏幕一半且不是长图时，按屏幕宽度放大显示
        if (ratio > 2f && !ImageUtils.isLongImg(widthHeight.first, widthHeight.second)) {
            view.findViewById<SubsamplingScaleImageView>(R.id.pic_long_img)?.setMinimumScaleType(
                SubsamplingScaleImageView.SCALE_TYPE_CUSTOM)
            view.findViewById<SubsamplingScaleImageView>(R.id.pic_long_img)?.minScale = ratio
            view.findViewById<SubsamplingScaleImageView>(R.id.pic_long_img)?.maxScale = ratio * 2
        } else {
            view.findViewById<SubsamplingScaleImageView>(R.id.pic_long_img)?.setMinimumScaleType(
                SubsamplingScaleImageView.SCALE_TYPE_CENTER_INSIDE)
        }


        Mloger.d(
            "倍数  " + resource.absolutePath + "      " + view.findViewById<SubsamplingScaleImageView>(
                R.id.pic_long_img
            ).sWidth + "    " + view.findViewById<SubsamplingScaleImageView>(R.id.pic_long_img).sHeight + "    " + ScreenUtils.getScreenWidth() + " " + ScreenUtils.getScreenHeight() + "   值 " + ratio
        )
        // A scale of 0 centred at the origin, with orientation -1, which is the library's use-EXIF
        // value.
        view.findViewById<SubsamplingScaleImageView>(R.id.pic_long_img)?.setImage(
            ImageSource.uri(resource.absolutePath),
            ImageViewState(0f, PointF(0f, 0f), -1)
        )
        if (loadview != null) {
            loadview.gone()
        }
    }


    /**
     * 按长图方式设置缩放，并动画回到起始位置
     *
     * @param url      图片地址
     * @param view     item视图
     * @param position item position
     * @param bmp      图片文件
     */
    internal fun displayLongPic(url: String, view: View, position: Int, bmp: File) {
            if (mediaList.size > position) {
                view.findViewById<SubsamplingScaleImageView>(R.id.pic_long_img).isQuickScaleEnabled = true// quick scale (double tap)
                view.findViewById<SubsamplingScaleImageView>(R.id.pic_long_img).setZoomEnabled(true)// zoom
                view.findViewById<SubsamplingScaleImageView>(R.id.pic_long_img).setPanEnabled(true)// pan
                view.findViewById<SubsamplingScaleImageView>(R.id.pic_long_img).setDoubleTapZoomDuration(100)// 双击放大的时长，毫秒
                view.findViewById<SubsamplingScaleImageView>(R.id.pic_long_img).setMinimumScaleType(SubsamplingScaleImageView.SCALE_TYPE_CENTER_CROP)
                view.findViewById<SubsamplingScaleImageView>(R.id.pic_long_img).setDoubleTapZoomDpi(2)
                view.findViewById<SubsamplingScaleImageView>(R.id.pic_long_img).setMinimumScaleType(SubsamplingScaleImageView.SCALE_TYPE_START)
                view.findViewById<SubsamplingScaleImageView>(R.id.pic_long_img).setDoubleTapZoomDpi(2)
                view.findViewById<SubsamplingScaleImageView>(R.id.pic_long_img).animateScaleAndCenter(0f, PointF(0f, 0f))?.withDuration(500)
                    ?.withEasing(SubsamplingScaleImageView.EASE_OUT_QUAD)?.withInterruptible(false)?.start()

                return
            }
    }


    /**
     * Applies the same zoom and pan settings with CENTER_CROP both times, then sets the image with
     * orientation 0, so EXIF rotation is not applied.
     */
    private fun displayLongPic(bmp: File, longImg: SubsamplingScaleImageView) {
        longImg.setQuickScaleEnabled(true)// quick scale (double tap)
        longImg.setZoomEnabled(true)// zoom
        longImg.setPanEnabled(true)// pan
        longImg.setDoubleTapZoomDuration(100)// 双击放大的时长，毫秒
        longImg.setMinimumScaleType(SubsamplingScaleImageView.SCALE_TYPE_CENTER_CROP)
        longImg.setDoubleTapZoomDpi(2)
        longImg.setMinimumScaleType(SubsamplingScaleImageView.SCALE_TYPE_CENTER_CROP)
        longImg.setDoubleTapZoomDpi(2)

        longImg.setImage(
            ImageSource.uri(bmp.absolutePath),
            ImageViewState(0f, PointF(0f, 0f), 0))
    }

    /**
     * Decodes only the header, so no pixels are allocated. BitmapFactory reports -1 for both
     * values when it cannot read the file.
     */
    private fun getImageWidth(file: File): Pair<Int, Int> {
        val options = BitmapFactory.Options()
        options.inJustDecodeBounds = true
        BitmapFactory.decodeFile(file.absolutePath, options)// 此时返回的bitmap为null
        return Pair(options.outWidth, options.outHeight)
    }


    /**
     * 下载原图并显示进度
     *
     * @param view     进度所显示的ITEM
     * @param url      图片地址
     * @param position item position
     */
    protected fun downOriUrl(view: View, url: String, position: Int) {

        Mloger.d("------------------------开始下载")
        ProgressManager.getInstance().addResponseListener(url, object : ProgressListener {
            override fun onProgress(progressInfo: ProgressInfo?) {
                progressInfo?.also {
                    // Progress callbacks arrive off the main thread, so label updates are posted
                    // through mLaunchJob(mMain).
                    mLaunchJob(mMain) {
                        // For example, 512000 of 2048000 bytes gives 25%. An unknown or zero
                        // length skips the percentage, which avoids dividing by zero.
                        if (it.contentLength > 0) {
                            view.findViewById<TextView?>(R.id.tv_original)
                                ?.setText("${(it.currentbytes * 100 / it.contentLength).toInt()}%")
                        }
                        // On finish the label reads completed for one second and is then hidden.
                        if (progressInfo.isFinish) {
                            view.findViewById<TextView>(R.id.tv_original).text =
                                context.getString(R.string.im_completed)
                            view.findViewById<TextView>(R.id.tv_original)?.postDelayed({
                                view.findViewById<TextView>(R.id.tv_original).gone()
                            }, 1000)
                        }
                    }
                }
            }

            // A failure only shows a toast; the label keeps its last percentage.
            override fun onError(id: Long, e: Exception?) {
                mLaunchJob(mMain) {
                    ToastUtil.showLong(context.getString(R.string.im_download_failed))
                }
            }
        })
        loadImage(
            view,
            url,
            position,
            true
        )
    }

    /**
     * A hook for subclasses: returning false keeps the save button hidden in loadLocalFile.
     */
    open protected  fun showSave():Boolean{
        return true
    }
}
