/*
 * Hosts a swipeable pager of images and videos and plays video through one shared detail player.
 * That player is re-parented into whichever pager page is current. Setup builds the player (with
 * global ijk options and volume), then the pager adapter from the subclass's getMediaAdapter, then
 * the swipe-down-to-close gesture. The first layout pass calls startPlay, which attaches the
 * player, sets its thumbnail and goes through download to play. Page changes detach the player and
 * release all videos. RTC call callbacks and the resume check keep video from playing during a
 * call, while downVideo and saveVideoFile copy a video into the gallery folder.
 */
package com.jallalia.im.widgets.activity.base

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.app.Activity
import android.content.Intent
import android.content.res.Configuration
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.viewpager.widget.ViewPager
import com.blankj.utilcode.util.FileUtils
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.ScreenUtils
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView
import com.jallalia.im.R
import com.jallalia.im.widgets.adapter.BaseMediaDetailAdapter
import com.jallalia.im.widgets.widgets.gsy.MoGSYDetailVideoPlayer
import com.jallalia.lib.api.arouter.AroProviderApi
import com.jallalia.lib.api.arouter.provider.ICallProvider
import com.jallalia.lib.api.bean.BaseBeanMedia
import com.jallalia.lib.api.bean.BeanGalleryImage
import com.jallalia.lib.api.bean.BeanGalleryVideo
import com.jallalia.lib.arouter.AroProviderUtils
import com.jallalia.lib.base.BaseActivity
import com.jallalia.lib.down.file.FileDownloadUtils
import com.jallalia.lib.extend.gone
import com.jallalia.lib.extend.isGone
import com.jallalia.lib.extend.visible
import com.jallalia.lib.imageload.ImageLoader
import com.jallalia.lib.imageload.rewrite.DomainRewriter
import com.jallalia.lib.utlis.cache.SDCacheHelper
import com.jallalia.lib.widget.MNGestureView
import com.jallalia.lib.widget.PhotoViewPager
import com.jallalia.lib.widget.dialog.BaseNiceDialog
import com.jallalia.utlis.ImageUtils
import com.jallalia.utlis.ToastUtil
import com.kogitune.activity_transition.ActivityTransition
import com.kogitune.activity_transition.ExitActivityTransition
import com.shuyu.gsyvideoplayer.GSYVideoManager
import com.shuyu.gsyvideoplayer.cache.ProxyCacheManager
import com.shuyu.gsyvideoplayer.listener.GSYSampleCallBack
import com.shuyu.gsyvideoplayer.model.VideoOptionModel
import com.shuyu.gsyvideoplayer.utils.Debuger
import com.shuyu.gsyvideoplayer.utils.GSYVideoType
import com.tencent.mars.xlog.Mloger
import tv.danmaku.ijk.media.player.IjkMediaPlayer
import java.io.File
import java.text.DecimalFormat

/**
 * 实现图片、视频的查看
 * 收藏，转发，保存
 */
abstract class BaseMediaDetailActivity<T : BaseBeanMedia> : BaseActivity(), ICallProvider.RtcLifecycleCallback {

    /**
     * Read once in initViewPager, so a subclass must set it before that runs for the adapter to
     * get setCollect.
     */
    protected var collect: Boolean = false
    private var isPause: Boolean = false
    private var isPlay: Boolean = false
    /**
     * Drives the player volume both in initPlayer and again in each onPrepared callback.
     */
    private var isSilence: Boolean = false
    /**
     * One player instance for the whole pager. It is moved between page containers instead of one
     * player being created per page.
     */
    protected var mVideoPlayer: MoGSYDetailVideoPlayer? = null

    protected var adapter: BaseMediaDetailAdapter<T>? = null
    /**
     * The same list instance is handed to the adapter, so a ViewPager position indexes directly
     * into it.
     */
    protected val datas: MutableList<T> = ArrayList()
    /**
     * Last page seen by onPageSelected, starting at 0. It is compared to the new position to
     * decide whether the player must be detached.
     */
    protected var mCurPosition = 0
    /**
     * Set to false while the user is dragging the swipe-to-close gesture and back to true when the
     * drag ends.
     */
    protected var isShow = true
    protected var dialog: BaseNiceDialog? = null
    private var exitTransition: ExitActivityTransition? = null

    companion object {
        const val TRANSIT_PIC = "picture"
    }

    /**
     * Passed to setLooping when the player is built; subclasses override it to stop looping.
     */
    open val isNeedLooping: Boolean
        get() = true

    /**
     * Becomes the ijk seek-at-start option in initPlayer; values of 0 or below mean starting from
     * the beginning.
     */
    open val startProgress: Long
        get() = 0L


    protected fun setSilence(silence: Boolean) {
        this.isSilence = silence
    }

    override fun getContentViewId(): Int {
        return R.layout.activity_chat_image_and_video
    }

    /**
     * The isAnim extra defaults to true, so the enter transition runs unless the caller turns it
     * off. The RTC callback registered here is removed again in onDestroy.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ScreenUtils.setPortrait(this)
        Debuger.enable()
        val anim = intent.getBooleanExtra("isAnim", true)
        if (anim) {
            val transition = ActivityTransition.with(intent)
                .enterListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationEnd(animation: Animator) {
                    }

                    override fun onAnimationStart(animation: Animator) {
                        val objectAnimator =
                            ObjectAnimator.ofFloat(findViewById<View>(R.id.rl_black_bg), "alpha", 0f, 1f)
                        objectAnimator.duration = 200
                        objectAnimator.start()
                    }
                })
                .to(findViewById<PhotoViewPager>(R.id.viewpage))
                .duration(200)
                .start(savedInstanceState)

            exitTransition = transition
            exitTransition?.exitListener(object : AnimatorListenerAdapter() {

            })
        }

        //rtc回调
        AroProviderApi.getCallApi()?.addRtcLifecycleCallback(this)
    }

    override fun initUI() {
        initImmersionBar()
        // The menu button in the shared layout is always hidden on this screen.
        findViewById<ImageView>(R.id.bt_menu).gone()
        initPlayer()
        initViewPager()
        initGestureView()
    }

    protected open fun onImageClickListener() {

    }

    /**
     * Removes the two options initPlayer appended, because the option list lives on the shared
     * GSYVideoManager instance and would otherwise carry over to later players.
     */
    private fun clearIjkOption() {
        GSYVideoManager.instance()?.optionModelList?.removeAll {
            it?.name == "seek-at-start" || it?.name == "enable-accurate-seek"
        }
    }

    private fun initPlayer() {
        GSYVideoManager.instance()?.curPlayerManager?.run {
            // Left and right volume get the same value: both 0 when silent, both 1 otherwise.
            setVolume(
                if (isSilence) 0f else 1f,
                if (isSilence.not()) 1f else 0f
            )
        }

        var optionModelList = GSYVideoManager.instance()?.optionModelList
        // A null or empty list is replaced by a fresh one. A non-empty list is appended to, so it
        // keeps entries already present on the manager.
        if (optionModelList.isNullOrEmpty()) {
            optionModelList = ArrayList()
        }
        val optionModel1 = VideoOptionModel(
            IjkMediaPlayer.OPT_CATEGORY_PLAYER,
            "enable-accurate-seek",
            1
        )
        // Example: startProgress 3000 gives seek-at-start 3000, while 0 or a negative value gives
        // 0.
        val seek = if (startProgress > 0) startProgress.toInt() else 0
        val optionModel2 = VideoOptionModel(
            IjkMediaPlayer.OPT_CATEGORY_PLAYER,
            "seek-at-start",
            seek
        )
        optionModelList.add(optionModel1)
        optionModelList.add(optionModel2)
        GSYVideoManager.instance()?.optionModelList = optionModelList

        val  detailPlayer = MoGSYDetailVideoPlayer(this)
        detailPlayer.run {
            setIsTouchWiget(false)
            setAutoFullWithSize(false)
            setShowFullAnimation(false)
            setReleaseWhenLossAudio(false)
            setLooping(isNeedLooping)
            // Records whether the shared manager was already playing when this player was created.
            isSerialPlay = GSYVideoManager.instance().isPlaying()
            // The player's UI visibility callback shows or hides the close button to match.
            setUiChangeListener {
                if (it) {
                    this@BaseMediaDetailActivity.findViewById<ImageView>(R.id.iv_close).visible()
                } else {
                    this@BaseMediaDetailActivity.findViewById<ImageView>(R.id.iv_close).gone()
                }
            }
            mVideoPlayer = detailPlayer
            // Long-pressing the video thumbnail opens the dialog for the item at the pager's
            // current position.
            mVideoPlayer?.getThumbImageViewLayout()?.setOnLongClickListener {
                showDialog(datas[this@BaseMediaDetailActivity.findViewById<PhotoViewPager>(R.id.viewpage).currentItem])
                true
            }
            mVideoPlayer?.setVideoAllCallBack(object : GSYSampleCallBack() {
                // Volume is applied again here because only now does the manager hold the player
                // for this source; the call in initPlayer reached only the one present at that
                // time.
                override fun onPrepared(url: String?, vararg objects: Any) {
                    super.onPrepared(url, *objects)
                    GSYVideoManager.instance().curPlayerManager?.run {
                        setVolume(
                            if (this@BaseMediaDetailActivity.isSilence) 0f else 1f,
                            if (this@BaseMediaDetailActivity.isSilence.not()) 1f else 0f
                        )
                    }
                    GSYVideoType.setShowType(GSYVideoType.SCREEN_TYPE_DEFAULT)
                    mVideoPlayer?.hideAllWidgets()
                }

            })
        }
    }

    private fun initViewPager() {
        findViewById<PhotoViewPager>(R.id.viewpage).transitionName = TRANSIT_PIC
        // Subclasses supply the adapter. Its play callback routes to startPlay, and its long-press
        // callback routes to showDialog with the pressed item.
        adapter = getMediaAdapter(mActivity, datas)
        if (collect) {
            adapter?.setCollect()
        }
        findViewById<PhotoViewPager>(R.id.viewpage).adapter = adapter
        adapter?.let {
            it.setVideoPlayerListener {
                startPlay()
            }
            it.setVideoLongClickListener {
                showDialog(it)
            }
        }
        viewPagerAddListener()
    }

    private fun initGestureView() {
        findViewById<MNGestureView>(R.id.mnGestureView).setOnGestureListener(object :
            MNGestureView.OnCanSwipeListener {
            override fun canSwipe(): Boolean {
                // Only picture pages can block the swipe. A long image allows closing only when
                // its current scale is at or below its minimum scale. Both values are rounded to
                // three decimals first, so a scale of 1.0004 against a minimum of 1.0 becomes
                // 1.000 vs 1.000 and swiping is allowed.
                val primaryItem = adapter?.getPrimaryItem()
                if (primaryItem != null && primaryItem.id == R.id.cl_picture) {
                    val ivImageContent = primaryItem.findViewById<SubsamplingScaleImageView>(R.id.pic_long_img)
                    val curNum = DecimalFormat("#.000").format(ivImageContent.scale)
                    val minNum = DecimalFormat("#.000").format(ivImageContent.minScale)
                    return DecimalFormat("#.000").parse(curNum)!!.toDouble() <=
                        DecimalFormat("#.000").parse(minNum)!!.toDouble()
                }
                // Video pages, or no primary item, always allow the swipe.
                return true
            }
        })
        findViewById<MNGestureView>(R.id.mnGestureView).setOnSwipeListener(object :
            MNGestureView.OnSwipeListener {
            override fun downSwipe() {
                onBackPressed()
            }

            override fun onSwiping(deltaY: Float) {
                // Paging is locked during the vertical drag and unlocked in overSwipe.
                findViewById<PhotoViewPager>(R.id.viewpage).setCanScroll(false)
                // Backdrop alpha falls with drag distance and is clamped to 0.3..1. For example,
                // deltaY 250 gives 0.5, 400 gives -0.8 raised to 0.3, and -100 gives 1.2 lowered
                // to 1.0.
                var itemAlpha = 1 - deltaY / 500

                if (itemAlpha < 0.3) itemAlpha = 0.3f
                if (itemAlpha > 1.0) itemAlpha = 1.0f
                isShow = false
                findViewById<View>(R.id.rl_black_bg).alpha = itemAlpha
            }

            override fun overSwipe() {
                findViewById<PhotoViewPager>(R.id.viewpage).setCanScroll(true)
                findViewById<View>(R.id.rl_black_bg).alpha = 1f
                isShow = true
            }
        })
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // The adapter gets the new configuration, and an open dialog is dismissed rather than kept
        // across the change.
        adapter?.onConfigurationChanged(newConfig)
        dialog?.dismiss()
    }

    override fun initEventAndData() {
        // Playback starts on the first global layout, once the adapter has a primary item. The
        // listener removes itself so later layouts do not restart playback.
        findViewById<PhotoViewPager>(R.id.viewpage).viewTreeObserver
            .addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    startPlay()
                    findViewById<PhotoViewPager>(R.id.viewpage).viewTreeObserver
                        .removeOnGlobalLayoutListener(this)
                }

            })
    }


    override fun onResume() {
        super.onResume()
        // Resumes only when the call API exists and reports no call. If getCallApi() is null the
        // result is null, not false, so the video stays paused.
        val rtcCallIng = AroProviderApi.getCallApi()?.isRtcCallIng(false)
        if (rtcCallIng == false) {
            mVideoPlayer?.currentPlayer?.onVideoResume()
        }
        isPause = false
    }

    override fun onPause() {
        super.onPause()
        mVideoPlayer?.currentPlayer?.onVideoPause()
        isPause = true
    }

    override fun onStop() {
        super.onStop()
        // Resets the gesture view whenever the activity leaves the screen.
        findViewById<MNGestureView>(R.id.mnGestureView).resume()
    }

    /**
     * Back simply finishes with a fade animation; no exit transition runs here.
     */
    override fun onBackPressed() {
        finish()
        overridePendingTransition(R.anim.base_anim_fade_in, R.anim.base_anim_fade_out)
    }

    override fun onDestroy() {
        // The ijk options are cleared and the player released before the RTC callback is removed
        // and the base class is destroyed.
        clearIjkOption()
        mVideoPlayer?.currentPlayer?.release()
        //rtc回调
        AroProviderApi.getCallApi()?.removeRtcLifecycleCallback(this)
        super.onDestroy()
    }

    override fun initViewClick() {
        findViewById<ImageView>(R.id.iv_close).setOnClickListener {
            finish()
        }
        // Tapping a video thumbnail shows the close button if it was hidden.
        adapter?.setVideoThumbListener {
            if (findViewById<ImageView>(R.id.iv_close).isGone()) {
                findViewById<ImageView>(R.id.iv_close)?.visible()
            }
        }
        // Long-pressing the player's container also opens the dialog for the current pager item.
        mVideoPlayer?.getContainer()?.setOnLongClickListener{
            showDialog(datas[findViewById<PhotoViewPager>(R.id.viewpage).currentItem])
            true
        }
    }

    protected fun collect() {
    }

    abstract fun getMediaAdapter(activity: Activity, datas: List<T>): BaseMediaDetailAdapter<T>

    protected open fun viewPagerAddListener() {
        findViewById<PhotoViewPager>(R.id.viewpage)
            .addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
                override fun onPageScrolled(
                    position: Int,
                    positionOffset: Float,
                    positionOffsetPixels: Int
                ) {
                    // Any scroll hides the close button. The pager's transition name tracks the
                    // position being scrolled, for example img2.
                    if (findViewById<ImageView>(R.id.iv_close)!=null&&findViewById<ImageView>(
                            R.id.iv_close
                        ).visibility == View.VISIBLE) {
                        findViewById<ImageView>(R.id.iv_close)?.gone()
                    }
                    findViewById<PhotoViewPager>(R.id.viewpage).transitionName = "img$position"
                }

                override fun onPageSelected(position: Int) {
                    Mloger.e("----------------------------onPageSelected----position==$position")
                    Mloger.d("详情页选择的图片地址（$position） : ${if (position < datas.size) datas[position].media else "data empty"}")
                    // Only a real change to a valid index triggers cleanup. If the player is
                    // attached somewhere, its old page gets its thumbnail frame back, the player
                    // is detached, and all GSY videos are released. The player stays detached
                    // until startPlay attaches it again.
                    if (position != mCurPosition) {
                        if (datas.size > position) {
                            val vpParent = mVideoPlayer?.parent
                            if (vpParent != null) {
                                val viewGroup = vpParent as FrameLayout
                                viewGroup.findViewById<View>(R.id.fl_thum).visible()
                                mVideoPlayer?.run {
                                    viewGroup.removeView(this)
                                }
                                GSYVideoManager.releaseAllVideos()
                            }
                        }
                    }
                    // Updated even when the index is beyond datas.
                    mCurPosition = position
                }

                override fun onPageScrollStateChanged(state: Int) {

                }
            })
    }

    /**
     * 添加收藏
     */
    protected fun addFavorite(senderId: Long, content: String, type: Int, msgId: Long) {
        // Delegates to the IM cache provider and does nothing when the provider or its cache is
        // null.
        AroProviderUtils.getInstance()?.iMCache?.run {
            addFavorite(senderId, content, type, msgId)
        }
    }

    abstract fun getRelateId(imBeanMessageMedia: T): Long?

    open fun showDialog(messageMedia: T) {

    }


    /**
     * Attaches the shared player only when the primary page is a video container. It skips when
     * there is no player or an RTC call is running, and otherwise continues through download into
     * play.
     */
    protected open fun startPlay() {
        Mloger.d("--------------------播放视频")
        val primaryItem = adapter?.getPrimaryItem()
        if (primaryItem != null && primaryItem.id == R.id.fl_container) {
            if (mVideoPlayer == null) {
                return
            }
            //通话中不播放
            if (AroProviderApi.getCallApi()?.isRtcCallIng() == true) {
                return
            }

            // Hides the page's static thumbnail so the player underneath is visible.
            primaryItem.findViewById<FrameLayout>(R.id.fl_thum)?.run {
                gone()
            }

            // The player is removed from its previous parent first, because Android throws when a
            // view that already has a parent is added to another.
            val parent = mVideoPlayer?.parent
            (parent as? ViewGroup)?.run {
                removeView(mVideoPlayer)
            }
            val newRenderVideo: FrameLayout? = primaryItem as? FrameLayout
            newRenderVideo?.addView(
                mVideoPlayer,
                FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT
                )
            )
            mVideoPlayer?.let {
                val currentPos =
                    findViewById<PhotoViewPager>(R.id.viewpage).currentItem
                val model = datas[currentPos]
                val media = model.media
                val thumb = ImageView(this)
                thumb.layoutParams = RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT
                )
                // Both images and videos load imagePath as the player's thumbnail view.
                if (media is BeanGalleryImage) {
                    ImageLoader.with().url(media.imagePath).into(thumb)
                } else if (media is BeanGalleryVideo) {
                    ImageLoader.with().url(media.imagePath).into(thumb)
                }
                it.setThumbImageView(thumb)
                download(model, primaryItem)
            }

        }
    }

    /**
     * Only video media leads to play; image media results in no playback.
     */
    protected open fun download(imBeanMessageMedia: T, view: View? = null, isRetry: Boolean = false) {
        val media = imBeanMessageMedia.media
        if (media is BeanGalleryVideo) {
            play(imBeanMessageMedia, view, media.videoPath)
        }
    }

    protected open fun play(imBeanMessageMedia: T, view: View? = null, path: String) {
        LogUtils.d("play -----------------------------------$path")
        // Gives up when the player is not attached or the item is no longer the page being shown,
        // so a late call cannot start video on the wrong page.
        if (mVideoPlayer?.parent == null || imBeanMessageMedia != datas[findViewById<PhotoViewPager>(
                R.id.viewpage
            ).currentItem]
        ) {
            return
        }
        view?.findViewById<ImageView>(R.id.iv_blur)?.run {
            gone()
        }
        // The path is passed through DomainRewriter.replaceOssDomain before playback, and both the
        // old and new paths are logged.
        val replaceOssDomainStr = DomainRewriter.replaceOssDomain(path)
        Mloger.d("video down oldPath:${path} newPath:${replaceOssDomainStr}")
        mVideoPlayer?.let {
            // The URL is set up with caching during playback on and an empty title, then playback
            // starts.
            it.setUp(replaceOssDomainStr, true, "")
            it.startPlayLogic()
        }

    }

    protected fun downVideo(videoPath: String, chatId: Long?) {
        val proxyCacheManager = ProxyCacheManager.getProxy(
            mActivity,
            null
        )
        val proxyPath: String = proxyCacheManager.getProxyUrl(videoPath)
        val subPath = proxyPath.replace("file:///", "")
        Mloger.d("-----------------------------------$subPath")
        if (FileUtils.isFileExists(subPath)) {
            saveVideoFile(com.jallalia.utlis.FileUtils.getFileByPath(subPath))
        } else {
            FileDownloadUtils.getInstance().downVideoFile(
                videoPath, chatId, false,
                { file ->
                    if (com.jallalia.utlis.FileUtils.getFileLength(file) != 0L) {
                        saveVideoFile(file)
                    }
                },
                { }
            )
        }
    }

    private fun saveVideoFile(file: File) {
        // The copy is named by the current time in milliseconds with an .mp4 extension, placed in
        // the configured video save directory.
        val videoPath =
            SDCacheHelper.getInstance().saveVideoPath.toString() + "/" + System.currentTimeMillis() + ".mp4"
        com.jallalia.utlis.FileUtils.copyFile(file.path, videoPath)
        //刷新到系统相册
        val mediaScanIntent = Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE)
        val contentUri: Uri = Uri.fromFile(File(videoPath))
        mediaScanIntent.data = contentUri
        // Asks the gallery to pick up the new file through the shared image utility.
        ImageUtils.sendBroadcastGalleryUp(mActivity, File(videoPath))
        val toastLong = getString(
            R.string.im_save_in_directory,
            SDCacheHelper.getInstance().saveImagePath
        )
        ToastUtil.showShort(toastLong)
    }

    protected fun forward(lMedia: BeanGalleryVideo) {
        if (TextUtils.isEmpty(lMedia.videoPath) || (!lMedia.videoPath.contains("http://") && !lMedia.videoPath
                .contains("https://"))
        ) {
            val toastLong = getString(R.string.im_transfer_failed)
            ToastUtil.showShort(toastLong)
        } else {
            val provider = AroProviderUtils.getInstance().iMCache
            provider?.forwardVideo(mActivity, lMedia)
        }
    }

    /**
     * A starting call pauses the video only if the shared manager is currently playing.
     */
    override fun onRtcStart() {
        if (GSYVideoManager.instance().isPlaying()) {
            mVideoPlayer?.currentPlayer?.onVideoPause()
        }
    }

    override fun onRtcEnd() { }


}
