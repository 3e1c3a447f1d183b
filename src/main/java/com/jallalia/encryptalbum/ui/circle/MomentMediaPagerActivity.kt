/*
 * Shows a full-screen, swipeable pager of moment images and videos, opened with an animated
 * transition from the tapped view. The go() launcher packs the starting item, the whole list, a
 * page value and an id into the intent, and on start the pager jumps to the tapped item and titles
 * itself with that item's creation date. A single video player is shared by all pages: pressing
 * play moves it into the current page's container, downloads the file and plays it only if that
 * page is still shown, and changing page detaches it and releases all videos. A vertical drag
 * fades the black background and closes the screen, and call start and end callbacks control
 * whether playback resumes.
 */
package com.jallalia.encryptalbum.ui.circle

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView

import cn.jzvd.CusJZVideoPlayerStandard
import cn.jzvd.Jzvd

import com.app.hubert.guide.util.LogUtil
import com.blankj.utilcode.util.GsonUtils
import com.jallalia.encryptalbum.R
import com.jallalia.encryptalbum.adapter.MomentMediaAdapter
import com.jallalia.lib.api.arouter.AroProviderApi
import com.jallalia.lib.api.arouter.provider.ICallProvider
import com.jallalia.lib.api.circle.BeanMomentMedia
import com.jallalia.lib.api.circle.MomentType
import com.jallalia.lib.base.BaseActivity
import com.jallalia.lib.base.MediaOpDialog
import com.jallalia.lib.down.file.FileDownloadUtils
import com.jallalia.lib.extend.gone
import com.jallalia.lib.extend.visible
import com.jallalia.lib.extend.getExtraData
import com.jallalia.lib.extend.getExtraId
import com.jallalia.lib.extend.getExtraValue
import com.jallalia.lib.extend.getExtraStatus
import com.jallalia.lib.extend.setExtraStatus
import com.jallalia.lib.extend.setExtraId
import com.jallalia.lib.extend.setExtraValue
import com.jallalia.lib.extend.setExtraData
import com.jallalia.lib.imageload.ImageLoader
import com.jallalia.lib.utlis.IntlUtils
import com.jallalia.lib.utlis.UserInfoUtils
import com.jallalia.lib.widget.MNGestureView
import com.jallalia.utlis.FileUtils
import com.jallalia.utlis.TimeUtils
import com.kogitune.activity_transition.ActivityTransition
import com.kogitune.activity_transition.ActivityTransitionLauncher
import com.kogitune.activity_transition.ExitActivityTransition
import com.luck.picture.lib.photoview.PhotoView

import kotlinx.android.synthetic.main.activity_moment_media_pager.*

class MomentMediaPagerActivity : BaseActivity(), ICallProvider.RtcLifecycleCallback {

    // The one player reused by every video page; it is moved into whichever container is current,
    // so at most one page holds it at a time.
    private val jZVideoPlayer by lazy { CusJZVideoPlayerStandard(this) }

    private var exitTransition: ExitActivityTransition? = null

    // The list the pager shows, read lazily from the extras that go() stores; the unchecked cast
    // relies on that caller passing BeanMomentMedia items.
    private val mData: MutableList<BeanMomentMedia> by lazy { intent.getExtraData() as MutableList<BeanMomentMedia> }
    private val id: String by lazy { intent.getExtraId() as String }

    private var adapter: MomentMediaAdapter? = null
    private var mPage = 1
    // Compared in onPageSelected so that selecting the page already playing leaves the player
    // attached.
    private var mCurPosition = 0 //用于记录正在播放的位置
    // True during a vertical dismiss drag; the long-press dialog is refused while it is set.
    private var mIsSwiping = false

    override fun getContentViewId(): Int {
        return R.layout.activity_moment_media_pager
    }

    override fun initEventAndData() {
        val media = intent.getExtraValue() as BeanMomentMedia
        // The tapped item is located by id, not by object identity, because the extras hold a
        // separate copy of it.
        val index = mData.indexOfFirst { it.id == media.id }
        // Index 0 is already the pager's first item, so only later positions need setCurrentItem.
        if (index > 0) {
            viewpage.setCurrentItem(index)
        }
        refreshTitle(index)
        // Registers for call start and end callbacks; onDestroy removes the registration.
        AroProviderApi.getCallApi()?.addRtcLifecycleCallback(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Fades the black background in while the enter transition runs
        val enterListener = object : AnimatorListenerAdapter() {
            override fun onAnimationStart(animation: Animator) {
                val bgAnim = ObjectAnimator.ofFloat(rl_black_bg, "alpha", 0f, 1f)
                bgAnim.duration = 200
                bgAnim.start()
            }
        }
        exitTransition = ActivityTransition.with(intent)
            .enterListener(enterListener)
            .to(viewpage)
            .duration(200)
            .start(savedInstanceState)
    }

    override fun onStart() {
        super.onStart()
        mnGestureView.setViewDefault()
    }

    override fun initUI() {
        initImmersionBar()
        mPage = intent.getExtraStatus() as Int
        adapter = MomentMediaAdapter(mActivity, mData)
        viewpage.adapter = adapter

        // Pressing play on a video page hands control to startPlay, which attaches the shared
        // player there.
        adapter?.setVideoPlayerListener {
            startPlay()
        }

        // Tapping a video thumbnail toggles the action bar, the same as tapping a picture below.
        adapter?.setVideoThumbListener {
            if (cusActionBar != null && cusActionBar.visibility == View.VISIBLE) {
                cusActionBar?.gone()
            } else {
                cusActionBar?.visible()
            }
        }

        adapter?.setItemClickListener {
            if (cusActionBar != null && cusActionBar.visibility == View.VISIBLE) {
                cusActionBar?.gone()
            } else {
                cusActionBar?.visible()
            }
        }
        // Builds the share, collect, encrypt and save dialog for the pressed media. The state is
        // checked again just before show, so the dialog stays hidden if a swipe or finish began
        // while it was being built.
        adapter?.setItemLongClickListener {
            if (!isDestroyed && !isFinishing && !mIsSwiping) {
                val dialog = MediaOpDialog(this).addSendToFriend().addCollect().addEncryptAlbum().addSave()
                UserInfoUtils.getInstance().userId?.let { userId ->
                    dialog.senderId(userId.toLong())
                }

                // Only images and videos get a URL and metadata; any other type gets the bare
                // dialog. The metadata is parsed again on each getMeta call.
                if (it.type == MomentType.IMAGE.type) {
                    dialog
                        .isImage(true)
                        .url(it.url)
                        .size(it.getMeta(GsonUtils.getGson()).size)
                        .width(it.getMeta(GsonUtils.getGson()).width)
                        .height(it.getMeta(GsonUtils.getGson()).height)
                } else if (it.type == MomentType.VIDEO.type) {
                    dialog
                        .url(it.url)
                        .isVideo(true)
                        .snapshotUrl(it.getMeta(GsonUtils.getGson()).snapshotUrl)
                        .duration(it.getMeta(GsonUtils.getGson()).duration.toInt())
                }

                if (!isDestroyed && !isFinishing && !mIsSwiping) {
                    dialog.show()
                }
            }
        }
        viewpage.addOnPageChangeListener(object : androidx.viewpager.widget.ViewPager.OnPageChangeListener {
            override fun onPageSelected(position: Int) {
                // Only a real page change resets the player: the old container's thumbnail and
                // start button are shown again, the player is removed and every video is released.
                if (position != mCurPosition) {
                    refreshTitle(position)
                    jZVideoPlayer.parent?.let {
                        // startPlay attaches the player only to a FrameLayout container, so this
                        // check matches every page it can be on.
                        if (it is FrameLayout) {
                            it.findViewById<FrameLayout>(
                                R.id.fl_thum
                            )?.let { v ->
                                v.visible()
                            }
                            it.findViewById<ImageView>(R.id.start)?.let { v ->
                                v.visible()
                            }
                            it.removeView(jZVideoPlayer)
                            Jzvd.releaseAllVideos()
                        }
                    }
                }
                mCurPosition = position
            }

            override fun onPageScrollStateChanged(state: Int) {

            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

        })
        mnGestureView.setOnGestureListener(object : MNGestureView.OnCanSwipeListener {
            override fun canSwipe(): Boolean {
                val view = adapter?.primaryItem
                // On a picture page the dismiss drag is allowed only at scale 1, so a zoomed photo
                // pans instead of closing; every other page can always be dragged.
                return if (view != null && view.id == R.id.cl_picture) {
                    view.findViewById<PhotoView>(R.id.pic_photoview).scale == 1f
                } else {
                    true
                }
            }
        })
        mnGestureView.setOnSwipeListener(object : MNGestureView.OnSwipeListener {
            override fun onSwiping(deltaY: Float) {
                viewpage.setCanScroll(false)
                mIsSwiping = true
                // The background fades as the drag grows: deltaY 250 gives 0.5, deltaY 400 gives
                // 0.2, which is raised to 0.3, and an upward drag gives over 1, which is capped at
                // 1.
                var alpha = 1 - (deltaY / 500f)
                if (alpha < 0.3f) {
                    alpha = 0.3f
                }
                if (alpha > 1f) {
                    alpha = 1f
                }
                rl_black_bg.alpha = alpha
            }

            // Going through onBackPressed lets the player handle back first, for example while it
            // is in full screen.
            override fun downSwipe() {
                onBackPressed()
            }

            // A drag that ends without closing restores paging, clears the swipe flag and makes
            // the background fully opaque again.
            override fun overSwipe() {
                mIsSwiping = false
                viewpage.setCanScroll(true)
                rl_black_bg.alpha = 1f
            }
        })
        // Retry downloads the current page's media again, passing isRetry as true.
        jZVideoPlayer.setOnRereyClickListener {
            LogUtil.e("-------------------------------------------------setOnRereyClickListener")
            val media = mData[viewpage.currentItem]
            download(media, true)
        }
        // The player reports true to show the action bar and false to hide it.
        jZVideoPlayer.setOnWindowClickListener {
            if (it) {
                if (cusActionBar == null || cusActionBar.visibility != View.VISIBLE) {
                    cusActionBar?.visible()
                }
            } else {
                if (cusActionBar == null || cusActionBar.visibility != View.GONE) {
                    cusActionBar.gone()
                }
            }
        }
    }

    // Picks a day format by interface language; position must be a valid index into mData.
    fun refreshTitle(position: Int) {
        val name = if (IntlUtils.isEnglish()) {
            TimeUtils.millis2String(mData[position].createTime, TimeUtils.LOCALE_FORMAT_DAY)
        } else {
            TimeUtils.millis2String(mData[position].createTime, TimeUtils.LOCALE_FORMAT_CH_NO_HM)
        }
        cusActionBar?.setTitleText(name)
    }

    private fun startPlay() {
        LogUtil.e("--------------------------------startPlay")

        val view = adapter?.primaryItem
        // Acts only when the current page is a video container: it hides the thumbnail overlay,
        // attaches the player, shows the snapshot and loading indicator, hides the retry,
        // fullscreen and start controls, then starts the download.
        if (view != null && view.id == R.id.fl_container) {
            view.findViewById<FrameLayout>(R.id.fl_thum).gone()
            (view as FrameLayout).addView(jZVideoPlayer)
            val position = viewpage.currentItem
            val media = mData[position]
            jZVideoPlayer.thumbImageView?.let {
                ImageLoader.with().url(media.getMeta(GsonUtils.getGson()).snapshotUrl).into(it)
            }
            jZVideoPlayer.loadingProgressBar?.let { it.visible() }
            jZVideoPlayer.mRetryLayout?.let { it.gone() }
            jZVideoPlayer.fullscreenButton?.let { it.gone() }
            jZVideoPlayer.startButton?.gone()
            download(media)
        }
    }

    // Downloads the video file, then either plays it or shows the retry layout. Both callbacks
    // check the page again because the user may have moved on before the download ends.
    fun download(media: BeanMomentMedia, isRetry: Boolean = false) {
        FileDownloadUtils.getInstance().downVideoFile(media.url, null, isRetry, {
            // A zero-length file is skipped without playing, and the loading indicator stays
            // visible.
            if (FileUtils.getFileLength(it) == 0L) {
                return@downVideoFile
            }

            // Only play if the player is attached and the downloaded media is still the current page
            if (jZVideoPlayer.parent != null) {
                if (mData[viewpage.currentItem] == media) {
                    val mState = jZVideoPlayer.state
                    // Plays the local downloaded path inline, using the normal screen mode rather
                    // than full screen.
                    jZVideoPlayer.setUp(it.path, "", Jzvd.SCREEN_NORMAL)
                    jZVideoPlayer.startVideo();
                }
            }
        }, {
            // On failure, swap the loading indicator for the retry layout if this page is still shown
            if (jZVideoPlayer.parent != null && mData[viewpage.currentItem] == media) {
                jZVideoPlayer.loadingProgressBar?.gone()
                jZVideoPlayer.mRetryLayout?.visible()
            }
        })
    }

    override fun onResume() {
        super.onResume()
        // If no call API is available the result defaults to true, so playback stays paused rather
        // than resuming.
        val isRtcCallIng = AroProviderApi.getCallApi()?.isRtcCallIng(false) ?: true
        if (!isRtcCallIng) {
            Jzvd.goOnPlayOnResume()
        }
    }

    override fun onPause() {
        // Playback is paused before the superclass handles the pause.
        Jzvd.goOnPlayOnPause()
        super.onPause()
    }

    override fun onDestroy() {
        AroProviderApi.getCallApi()?.removeRtcLifecycleCallback(this)
        // The call callback is removed and every player is released before the activity is torn
        // down.
        Jzvd.releaseAllVideos()
        super.onDestroy()
    }

    override fun onBackPressed() {
        // When the player handles the back press itself, for example to leave full screen, the
        // activity stays open.
        if (Jzvd.backPress()) return
        super.onBackPressed()
    }

    override fun finish() {
        super.finish()
        // The fade animations replace the default closing transition.
        overridePendingTransition(R.anim.picture_anim_fade_in, R.anim.picture_anim_fade_out)
    }

    companion object {
        /**
         * Stores page, id, the tapped item and the full list as extras, then launches with view as
         * the source of the opening animation.
         */
        fun go(mActivity: Activity, it: BeanMomentMedia, page: Int, list: MutableList<BeanMomentMedia>, id: String, view: View) {
            val intent = Intent(mActivity, MomentMediaPagerActivity::class.java)
            intent.setExtraStatus(page)
            intent.setExtraId(id)
            intent.setExtraValue(it)
            intent.setExtraData(list)

            ActivityTransitionLauncher.with(mActivity)
                .from(view)
                .launch(intent)
        }
    }

    // A starting call pauses playback. onRtcEnd does nothing, so playback resumes only through
    // onResume.
    override fun onRtcStart() {
        Jzvd.goOnPlayOnPause()
    }

    override fun isUmengStatistics(): Boolean {
        return true
    }

    override fun onRtcEnd() {
        // nothing
    }
}
