/*
 * Shows a group's album images in a full-screen pager, opened with an animated transition from the
 * tapped thumbnail. The album groups passed in are flattened into one image list that backs the
 * pager. mCurPosition follows the selected page and drives the title counter, the uploader info
 * and the save, forward and delete actions. Forward and delete requests go through the view model,
 * and the deleteState and forwardState observers then update the list or close the screen. A
 * vertical drag on the gesture view fades the background and controls, and downSwipe closes the
 * screen through back navigation.
 */
package com.jallalia.module.im.ui.album

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.activity.viewModels
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.viewpager.widget.ViewPager
import com.jallalia.im.basic.bean.BeanGroupAlbum
import com.jallalia.im.basic.bean.BeanImg
import com.jallalia.lib.base.BaseActivity
import com.jallalia.lib.extend.getExtraData
import com.jallalia.lib.extend.getExtraId
import com.jallalia.lib.extend.getExtraValue
import com.jallalia.lib.extend.gone
import com.jallalia.lib.extend.observe
import com.jallalia.lib.extend.setExtraData
import com.jallalia.lib.extend.setExtraId
import com.jallalia.lib.extend.setExtraValue
import com.jallalia.lib.extend.show
import com.jallalia.lib.im.IMGroupManager
import com.jallalia.lib.im.IMUserInfo
import com.jallalia.lib.imageload.ImageLoader
import com.jallalia.lib.utlis.EventBusUtils
import com.jallalia.lib.utlis.UserInfoUtils
import com.jallalia.lib.widget.CusActionBar
import com.jallalia.lib.widget.MNGestureView
import com.jallalia.lib.widget.PhotoViewPager
import com.jallalia.lib.widget.dialog.ConfirmCancelDialog
import com.jallalia.module.im.R
import com.jallalia.utlis.ToastUtil
import com.kogitune.activity_transition.ActivityTransition
import com.kogitune.activity_transition.ActivityTransitionLauncher
import com.kogitune.activity_transition.ExitActivityTransition
import com.luck.picture.lib.photoview.PhotoView

class GroupImgPagerActivity : BaseActivity() {

    companion object {
        /**
         * Puts the group id, the starting image and the album list into the intent extras, then
         * launches with a transition that animates from the given view.
         */
        fun go(mActivity: Activity, groupId: Long, it: BeanImg, list: List<BeanGroupAlbum>, view: View) {
            val intent = Intent(mActivity, GroupImgPagerActivity::class.java).apply {
                setExtraId(groupId)
                setExtraValue(it)
                setExtraData(list)
            }
            ActivityTransitionLauncher.with(mActivity).from(view).launch(intent)
        }
    }

    /**
     * The unchecked cast throws if the extra is absent or of another type.
     */
    private val mParentData by lazy { intent.getExtraData() as MutableList<BeanGroupAlbum> }
    /**
     * All images of all albums in album order, so each index equals a pager position and every
     * mDatas[mCurPosition] lookup depends on that.
     */
    private val mDatas = mutableListOf<BeanImg>()
    private val mGroupId by lazy { intent.getExtraId() as Long }
    private val mViewModel: ChatGroupImageViewModel by viewModels()
    private var adapter: BigGroupAlbumAdapter? = null
    private var mCurPosition: Int = 0
    private var mIsSwiping: Boolean = false      //是否正在滑动
    private var exitTransition: ExitActivityTransition? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        exitTransition = ActivityTransition.with(intent)
            .enterListener(object : AnimatorListenerAdapter() {
                override fun onAnimationStart(animation: Animator) {
                    // Fades the black background from 0 to 1 over 200 ms while the pager animates
                    // in, matching the transition's duration.
                    val ofFloat = ObjectAnimator.ofFloat(findViewById<View>(R.id.rl_black_bg), "alpha", 0f, 1f)
                    ofFloat.duration = 200
                    ofFloat.start()
                }

                override fun onAnimationEnd(animation: Animator) {}
            })
            .to(findViewById<PhotoViewPager>(R.id.viewpage))
            .duration(200)
            .start(savedInstanceState)
        exitTransition?.exitListener(object : AnimatorListenerAdapter() {})
    }

    override fun onStart() {
        super.onStart()

        findViewById<MNGestureView>(R.id.mnGestureView).setViewDefault()
    }

    override fun getContentViewId(): Int {
        return R.layout.activity_group_album_pager
    }

    override fun initEventAndData() {}

    override fun initUI() {
        initImmersionBar()

        // Users without album operation permission never see the delete button; delAlbum checks
        // again, because the permission can change while the screen is open.
        if (!IMGroupManager.getInstance().hasAlbumOperationPermission(mGroupId)) {
            findViewById<TextView>(R.id.iv_delete).gone()
        }

        mParentData.forEach {
            mDatas.addAll(it.images)
        }
        val imgData = intent.getExtraValue() as BeanImg
        adapter = BigGroupAlbumAdapter(mActivity, mDatas)

        findViewById<PhotoViewPager>(R.id.viewpage).adapter = adapter

        // Matches by server id when it is nonzero, otherwise by dbId. Example: id 0 and dbId 7
        // picks the first image with dbId 7, while id 15 matches only id 15 and ignores dbId.
        val index = mDatas.indexOfFirst { imgData.id.takeIf { id -> id != 0L } ?.let { id -> id == it.id } ?: (imgData.dbId == it.dbId) }

        // With no match the pager stays on page 0 and the title stays unset until a page is
        // selected.
        if (index >= 0) {
            findViewById<PhotoViewPager>(R.id.viewpage).currentItem = index
            mCurPosition = index
            findViewById<CusActionBar>(R.id.cusActionBar).setTitleText("${index + 1}/${mDatas.size}")
        }
        setUserData(imgData)

        findViewById<TextView>(R.id.iv_share).setOnClickListener {
            forward()
        }

        findViewById<TextView>(R.id.iv_save).setOnClickListener {
            // Saves only the image on the current page.
            AlbumUtils.save(this, arrayListOf(mDatas[mCurPosition]))
        }

        findViewById<TextView>(R.id.iv_delete).setOnClickListener {
            delAlbum()
        }

        findViewById<PhotoViewPager>(R.id.viewpage).addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {}

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}

            // Example: position 2 of 10 images gives the title "3/10" and loads that image's
            // uploader.
            override fun onPageSelected(position: Int) {
                mCurPosition = position
                findViewById<CusActionBar>(R.id.cusActionBar)
                    .setTitleText("${mCurPosition + 1}/${mDatas.size}")
                setUserData(mDatas[position])
            }
        })

        findViewById<MNGestureView>(R.id.mnGestureView).setOnGestureListener(object : MNGestureView.OnCanSwipeListener {
            override fun canSwipe(): Boolean {
                val primaryItem = adapter?.primaryItem
                // 图片被缩放时不允许下拉关闭
                if (primaryItem != null && primaryItem.id == R.id.cl_picture) {
                    return primaryItem.findViewById<PhotoView>(R.id.pic_photoview).scale == 1.0f
                }
                return true
            }
        })

        findViewById<MNGestureView>(R.id.mnGestureView).setOnSwipeListener(object : MNGestureView.OnSwipeListener {
            override fun onSwiping(deltaY: Float) {
                // Horizontal paging is turned off during the vertical drag so both gestures don't
                // act at once; overSwipe turns it back on.
                findViewById<PhotoViewPager>(R.id.viewpage).setCanScroll(false)
                mIsSwiping = true
                // Alpha falls linearly over 500 px of drag and is clamped to 0.3..1. Example:
                // deltaY 250 gives 0.5, 400 gives 0.2 which becomes 0.3, and an upward drag with
                // negative deltaY gives more than 1, so it is held at 1.
                var alpha = 1 - deltaY / 500
                if (alpha < 0.3f) {
                    alpha = 0.3f
                }
                if (alpha > 1f) {
                    alpha = 1f
                }
                findViewById<View>(R.id.rl_black_bg).alpha = alpha
                showViewBySwipe(alpha)
            }

            override fun overSwipe() {
                mIsSwiping = false
                findViewById<View>(R.id.rl_black_bg).alpha = 1f
                findViewById<PhotoViewPager>(R.id.viewpage).setCanScroll(true)
            }

            override fun downSwipe() {
                onBackPressed()
            }
        })

    }

    private fun showViewBySwipe(alpha: Float) {
        findViewById<ConstraintLayout>(R.id.cl_bottom).alpha = alpha
        findViewById<CusActionBar>(R.id.cusActionBar).alpha = alpha
    }

    private fun forward() {
        // Holds the id of the first album whose images contain the current image, or stays empty
        // if no album does.
        val albumIds = mutableSetOf<Long>()
        val findImg = mDatas[mCurPosition]
        mParentData.firstOrNull {
            it.images.contains(findImg)
        } ?.let {
            albumIds.add(it.albumId)
        }
        val albumPhotoIds = arrayListOf(mDatas[mCurPosition].id)
        // The check's result arrives later through forwardState.
        mViewModel.checkPhotosExist(mGroupId, albumIds, albumPhotoIds)
    }

    /**
     * Owners and managers may delete any image; other members may delete only images in an album
     * they uploaded.
     */
    private fun delAlbum() {
        if (!IMGroupManager.getInstance().hasAlbumOperationPermission(mGroupId)) {
            ToastUtil.showShort(R.string.im_sg_close_manager_authority)
            findViewById<TextView>(R.id.iv_delete).gone()
            return
        }
        val albumIds = mutableSetOf<Long>()
        val findImg = mDatas[mCurPosition]
        mParentData.firstOrNull {
            it.images.contains(findImg)
        } ?.let {
            albumIds.add(it.albumId)
        }

        if (checkAuthority()) {
            showConfirmDialog(albumIds)
        } else {
            val list = mParentData.filter { it.userId == UserInfoUtils.getInstance().userId }.map { it.albumId }
            // An empty albumIds set passes this check, since containsAll of an empty set is true.
            if (list.containsAll(albumIds)) {
                showConfirmDialog(albumIds)
            } else {
                ToastUtil.showShort(getString(R.string.im_only_allow_delete_you_upload_img))
            }
        }

    }

    private fun showConfirmDialog(headList: MutableSet<Long>) {
        ConfirmCancelDialog().setTitle(getString(R.string.im_delete_hint_content)).setConfirmListener {
            // The image is read from mCurPosition when the user confirms, not when the dialog
            // opens.
            mViewModel.deleteAlbum(mGroupId, arrayListOf(mDatas[mCurPosition]), headList, arrayListOf(mDatas[mCurPosition].id))
        }.show(this)
    }

    /** 校验操作权限 **/
    private fun checkAuthority(): Boolean {
        return IMGroupManager.getInstance().isGroupOwnerOrManger(mGroupId, IMUserInfo.getInstance().userId)
    }

    private fun setUserData(beanImg: BeanImg) {
        // The uploader comes from the album whose images contain this image; with none, name and
        // date are set to null and the loader gets a null icon.
        val albumContent = mParentData.firstOrNull { it.images.contains(beanImg) }
        ImageLoader.loadAvatar(albumContent?.userIcon, findViewById<AppCompatImageView>(R.id.iv_avatar))
        findViewById<AppCompatTextView>(R.id.tv_name).text = albumContent?.userName
        findViewById<AppCompatTextView>(R.id.tv_date).text = albumContent?.createTime
    }

    override fun initObserve() {
        super.initObserve()
        // deleteState carries the deleted images. An empty list is ignored. Otherwise other
        // screens are told through the event, the images leave mDatas, and the screen closes once
        // no image is left.
        observe(mViewModel.deleteState) {
            if (it.isNotEmpty()) {
                EventBusUtils.post(EventAlbumDel(it))
                it.forEach { img ->
                    mDatas.remove(img)
                }
                if (mDatas.isEmpty()) {
                    finish()
                } else {
                    adapter?.notifyDataSetChanged()
                }
            }
        }

        // 200 opens the forward dialog for the current image; 402 asks other screens to refresh
        // the album and closes this one; null and every other code do nothing.
        observe(mViewModel.forwardState) {
            if (it != null) {
                if (it == 200) {
                    AlbumUtils.showForwarDialog(this@GroupImgPagerActivity, arrayListOf(mDatas[mCurPosition]))
                } else if (it == 402) {
                    EventBusUtils.post(EventAlbumRefresh(true))
                    finish()
                }
            }
        }
    }

    /**
     * Every finish, including those from the observers, ends with the fade animation instead of
     * the default transition.
     */
    override fun finish() {
        super.finish()
        overridePendingTransition(R.anim.picture_anim_fade_in, R.anim.picture_anim_fade_out)
    }

    override fun isUmengStatistics(): Boolean {
        return true
    }
}
