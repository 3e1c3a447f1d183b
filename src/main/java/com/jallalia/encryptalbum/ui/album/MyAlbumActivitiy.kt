/*
 * Shows the user's own album entry cards and opens the chosen album. After setup it asks the
 * presenter for the first page of albums, and renderAlbum keeps the first item whose album type is
 * 1 in albumParentBean. The card clicks and the two event-bus handlers all read that shared field.
 * The handlers fetch the list again when an upload into that album succeeds or when items move
 * into or out of it. Event-bus registration happens before the views are built and is undone in
 * onDestroy.
 */
package com.jallalia.encryptalbum.ui.album


import com.alibaba.android.arouter.facade.annotation.Route
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import com.jallalia.encryptalbum.R
import com.jallalia.encryptalbum.bean.AlbumListBean
import com.jallalia.encryptalbum.bean.AlbumParentBean
import com.jallalia.encryptalbum.bean.MoveItemAlbum
import com.jallalia.encryptalbum.bean.UpdateAlbumFile
import com.jallalia.encryptalbum.enum_.UploadStatus
import com.jallalia.encryptalbum.presenter.AlbumPresenter
import com.jallalia.encryptalbum.ui.setting.AlbumSpaceActivity
import com.jallalia.lib.arouter.AroUtils
import com.jallalia.lib.extend.visible
import com.jallalia.lib.framework.presenter.factory.RequiresPresenter
import com.jallalia.lib.utlis.EventBusUtils
import com.jallalia.lib.utlis.LoadViewHelper
import com.jallalia.lib.utlis.LogUtil
import com.jallalia.lib.utlis.ToastUtil
import com.jallalia.lib.widget.CusAppActionLayout
import com.jallalia.utlis.DensityUtil
import com.qmuiteam.qmui.layout.QMUIFrameLayout
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

@RequiresPresenter(AlbumPresenter::class)
@Route(path = "/encrypt_album/my_album")
class MyAlbumActivitiy : BaseAlbumActivity<AlbumPresenter>() {
    private var mLoadViewHelper: LoadViewHelper? = null
    /**
     * Stays null until renderAlbum finds a type 1 album, and while it is null both card clicks do
     * nothing.
     */
    var albumParentBean: AlbumParentBean? = null
    override fun getContentViewId() = R.layout.activity_my_album

    override fun initViewBefore() {
        EventBusUtils.register(this)
    }

    override fun onResume() {
        super.onResume()
    }

    override fun initUI() {
        // Loading, error and retry views are drawn over ll_context, and restore puts the normal
        // content back.
        mLoadViewHelper = LoadViewHelper(findViewById<LinearLayout>(R.id.ll_context))
        findViewById<QMUIFrameLayout>(R.id.item_open_album).also {
            it.radius = DensityUtil.dp2px(mActivity, 16)
            it.shadowColor = ContextCompat.getColor(mActivity, R.color.black_0c101b)
        }.also {
            it.setShadowElevation(DensityUtil.dp2px(mActivity, 5))
            it.setShadowAlpha(0.2f)
        }
        findViewById<QMUIFrameLayout>(R.id.item_encry_album).also {
            it.radius = DensityUtil.dp2px(mActivity, 16)
            it.shadowColor = ContextCompat.getColor(mActivity, R.color.black_0c101b)
        }.also {
            it.setShadowElevation(DensityUtil.dp2px(mActivity, 5))
            it.setShadowAlpha(0.2f)
        }
    }

    override fun initEventAndData() {
        getData()
    }

    private fun getData() {
        LogUtil.e("---------MyAlbumActivity-------getData()")
        // Asks for page 1 with 20 items, so only those first 20 albums are searched for the type 1
        // album.
        presenter.albumList(1, 20)
    }

    override fun initViewClick() {
        findViewById<CusAppActionLayout>(R.id.caal).more.setOnClickListener {
            AlbumSpaceActivity.start(mActivity)
        }
        findViewById<QMUIFrameLayout>(R.id.item_open_album).setOnClickListener {
            albumParentBean?.album?.let { AlbumDetailActivity.go(mActivity, it) }
        }
        findViewById<QMUIFrameLayout>(R.id.item_encry_album).setOnClickListener {
            albumParentBean?.album?.let { AroUtils.goEncryptedAlbumActivity(it.id) }
        }
    }

    override fun renderFail(msg: String, code: Int) {
        // Code -100 replaces the content with a network-error view whose retry calls getData
        // again; any other code only shows the message as a toast.
        if (code == -100) {
            mLoadViewHelper?.restore()
            mLoadViewHelper?.showNetWorkError {
                getData()
            }
        } else {
            ToastUtil.showShort(msg)
        }
    }

    override fun renderAlbum(album: AlbumListBean<AlbumParentBean>) {
        mLoadViewHelper?.restore()
        album?.items?.let { list ->
            if (list.isNotEmpty()) {
                // An album with no type counts as 0 and never matches. If nothing matches, the
                // field becomes null but the card keeps whatever visibility it had. An empty list
                // leaves the previous value in place.
                albumParentBean = list.find { (it.album?.type ?: 0) == 1 }
                if (albumParentBean != null) {
                    findViewById<QMUIFrameLayout>(R.id.item_open_album).visible()
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onAlbumDetailEvent(event: UpdateAlbumFile) {
        // Only a successful upload whose album_id equals the current album's id triggers a reload.
        if (event.status == UploadStatus.upSuss) {
            albumParentBean?.album?.let {
                if (event.album_id == it.id) {
                    getData()
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMoveItemEvent(event: MoveItemAlbum) {
        // A move counts when the current album is either the source or the destination.
        if (event.src_album_id == albumParentBean?.album?.id || event.des_album_id == albumParentBean?.album?.id) {
            getData()
        }
    }

    override fun onDestroy() {
        // Unregistering here pairs with the register call in initViewBefore, so no events reach a
        // destroyed activity.
        EventBusUtils.unregister(this)
        super.onDestroy()
    }

    override fun isUmengStatistics(): Boolean {
        return true
    }
}
