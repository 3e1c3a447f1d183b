/*
 * Shows the album items from the intent in a ViewPager, opened from another view through an
 * activity transition. A single lazy video player moves between pages. startPlay attaches it to
 * the current page and starts a download, and the download callbacks play the file only if that
 * item is still on screen. onPageSelected detaches the player and releases it, and the lifecycle
 * and back-press overrides hand off to Jzvd.
 */
package com.jallalia.encryptalbum.ui.media

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import cn.jzvd.CusJZVideoPlayerStandard
import cn.jzvd.Jzvd
import com.jallalia.encryptalbum.R
import com.jallalia.encryptalbum.adapter.MediaAdapter
import com.jallalia.encryptalbum.bean.AlbumDetailBean
import com.jallalia.lib.base.BaseActivity
import com.jallalia.lib.base.MediaOpDialog
import com.jallalia.lib.down.file.FileDownloadUtils
import com.jallalia.lib.extend.getExtraData
import com.jallalia.lib.extend.getExtraId
import com.jallalia.lib.extend.getExtraStatus
import com.jallalia.lib.extend.getExtraValue
import com.jallalia.lib.extend.gone
import com.jallalia.lib.extend.setExtraData
import com.jallalia.lib.extend.setExtraId
import com.jallalia.lib.extend.setExtraStatus
import com.jallalia.lib.extend.setExtraValue
import com.jallalia.lib.extend.visible
import com.jallalia.lib.imageload.ImageLoader
import com.jallalia.lib.utlis.UserInfoUtils
import com.jallalia.lib.widget.MNGestureView
import com.jallalia.utlis.FileUtils
import com.kogitune.activity_transition.ActivityTransition
import com.kogitune.activity_transition.ActivityTransitionLauncher
import kotlinx.android.synthetic.main.activity_moment_media_pager.*

/**
 * 相册大图/视频浏览: pages through the items of an album, in the layout of the moment pager. Video
 * items are downloaded and played in one shared player.
 */
class MediaPagerActivity : BaseActivity() {

    private val jZVideoPlayer by lazy { CusJZVideoPlayerStandard(this) }

    // Read from the intent the first time it is used. go stores the list there as an ArrayList.
    private val mData: MutableList<AlbumDetailBean> by lazy { intent.getExtraData() as MutableList<AlbumDetailBean> }
    private var adapter: MediaAdapter? = null
    private var mPage = 1
    private var mAlbumId = 0L
    private var mCurPosition = 0

    override fun getContentViewId(): Int = R.layout.activity_moment_media_pager

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ActivityTransition.with(intent).to(viewpage).duration(200).start(savedInstanceState)
    }

    override fun initUI() {
        initImmersionBar()
        mPage = intent.getExtraStatus() as? Int ?: 1
        mAlbumId = intent.getExtraId() as? Long ?: 0L
        adapter = MediaAdapter(mActivity, mData)
        viewpage.adapter = adapter
        adapter?.setVideoPlayerListener { startPlay() }
        adapter?.setVideoThumbListener { toggleActionBar() }
        adapter?.setItemLongClickListener {
            if (!isDestroyed && !isFinishing) {
                val dialog = MediaOpDialog(this).addSendToFriend().addCollect().addSave()
                UserInfoUtils.getInstance().userId?.let { userId -> dialog.senderId(userId.toLong()) }
                // Items with type 200 go to the dialog as a video with their cover and length; all
                // others go as an image with its size and dimensions.
                if (it.type == 200) {
                    dialog.url(it.src).isVideo(true).snapshotUrl(it.cover_src).duration(it.video_len)
                } else {
                    dialog.isImage(true).url(it.src).size(it.size).width(it.width).height(it.height)
                }
                dialog.show()
            }
        }
        viewpage.addOnPageChangeListener(object : androidx.viewpager.widget.ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                // The shared player leaves the old page, whose thumbnail and start icon come back.
                if (position != mCurPosition) {
                    (jZVideoPlayer.parent as? FrameLayout)?.let {
                        it.findViewById<View>(R.id.fl_thum)?.visible()
                        it.findViewById<View>(R.id.start)?.visible()
                        it.removeView(jZVideoPlayer)
                        Jzvd.releaseAllVideos()
                    }
                }
                mCurPosition = position
            }
        })
        mnGestureView.setOnSwipeListener(object : MNGestureView.OnSwipeListener {
            override fun onSwiping(deltaY: Float) {
                // Paging stays off while the drag goes on, and overSwipe turns it back on.
                viewpage.setCanScroll(false)
                // The background fades with the drag distance and never drops below 0.3. deltaY
                // 250 gives 0.5, and 400 would give 0.2, which is raised to 0.3.
                rl_black_bg.alpha = (1 - deltaY / 500f).coerceIn(0.3f, 1f)
            }

            override fun downSwipe() {
                onBackPressed()
            }

            override fun overSwipe() {
                viewpage.setCanScroll(true)
                rl_black_bg.alpha = 1f
            }
        })
        // Retrying always re-downloads the item on screen, with isRetry set.
        jZVideoPlayer.setOnRereyClickListener { download(mData[viewpage.currentItem], true) }
    }

    override fun initEventAndData() {
        val media = intent.getExtraValue() as AlbumDetailBean
        // An item matches only when both id and dbId match. Index 0 is already the first page, and
        // a missing item (-1) also leaves the pager there.
        val index = mData.indexOfFirst { it.id == media.id && it.dbId == media.dbId }
        if (index > 0) {
            viewpage.setCurrentItem(index)
            mCurPosition = index
        }
    }

    private fun toggleActionBar() {
        if (cusActionBar.visibility == View.VISIBLE) cusActionBar.gone() else cusActionBar.visible()
    }

    private fun startPlay() {
        // Does nothing when the current page is not a FrameLayout.
        val view = adapter?.getPrimaryItem() as? FrameLayout ?: return
        view.findViewById<View>(R.id.fl_thum)?.gone()
        view.addView(jZVideoPlayer)
        val media = mData[viewpage.currentItem]
        jZVideoPlayer.thumbImageView?.let { ImageLoader.with().url(media.cover_src).into(it) }
        jZVideoPlayer.startButton?.gone()
        download(media)
    }

    private fun download(media: AlbumDetailBean, isRetry: Boolean = false) {
        FileDownloadUtils.getInstance().downVideoFile(media.src, null, isRetry, {
            // An empty downloaded file is ignored; the player is not set up.
            if (FileUtils.getFileLength(it) == 0L) {
                return@downVideoFile
            }
            // Plays only while the player is attached and the item is still on screen.
            if (jZVideoPlayer.parent != null && mData[viewpage.currentItem] == media) {
                jZVideoPlayer.setUp(it.path, "", Jzvd.SCREEN_NORMAL)
                jZVideoPlayer.startVideo()
            }
        }, {
            // The retry layout is shown only on the same terms as playing: the player is attached
            // and the item is still on screen.
            if (jZVideoPlayer.parent != null && mData[viewpage.currentItem] == media) {
                jZVideoPlayer.loadingProgressBar?.gone()
                jZVideoPlayer.mRetryLayout?.visible()
            }
        })
    }

    override fun onPause() {
        Jzvd.goOnPlayOnPause()
        super.onPause()
    }

    override fun onDestroy() {
        Jzvd.releaseAllVideos()
        super.onDestroy()
    }

    override fun onBackPressed() {
        // When Jzvd handles the back press, the activity stays open.
        if (Jzvd.backPress()) return
        super.onBackPressed()
    }

    override fun finish() {
        super.finish()
        // Runs after super.finish so the fade replaces the default exit animation.
        overridePendingTransition(R.anim.picture_anim_fade_in, R.anim.picture_anim_fade_out)
    }

    companion object {
        /**
         * @param it the item shown first, @param list the items paged through, @param albumId
         * their album, @param view where the enter transition starts from
         */
        fun go(mActivity: Activity, it: AlbumDetailBean, page: Int, list: MutableList<AlbumDetailBean>, albumId: Long, view: View) {
            val intent = Intent(mActivity, MediaPagerActivity::class.java)
            intent.setExtraStatus(page)
            intent.setExtraId(albumId)
            intent.setExtraValue(it)
            // The list is copied, so later changes to the caller's list don't reach the intent.
            intent.setExtraData(ArrayList(list))
            // The transition starts from the given view, and onCreate ends it on the pager after
            // 200 ms.
            ActivityTransitionLauncher.with(mActivity).from(view).launch(intent)
        }
    }
}
