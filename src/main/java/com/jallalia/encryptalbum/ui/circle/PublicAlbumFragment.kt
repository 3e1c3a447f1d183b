/*
 * Shows one album's photos in a three-column grid grouped under date headers, loading them 20 at a
 * time from the presenter. initEventAndData requests the first page. Each result is sorted newest
 * first, merged into mDatas by date string and pushed to the adapter, whose loadMore callback then
 * asks for the next page. Retry after a network failure, a finished move or delete, and
 * EventPhotoDel events all reload from page 1 through refreshDetail. The fragment is registered on
 * EventBus from onAttach until onDetach.
 */
package com.jallalia.encryptalbum.ui.circle

import android.content.Context
import android.os.Bundle
import com.donkingliang.groupedadapter.layoutmanger.GroupedGridLayoutManager
import com.jallalia.encryptalbum.R
import com.jallalia.encryptalbum.adapter.AlbumDetailAdapter
import com.jallalia.encryptalbum.bean.AlbumBean
import com.jallalia.encryptalbum.bean.AlbumDetailBean
import com.jallalia.encryptalbum.bean.AlbumListBean
import com.jallalia.encryptalbum.bean.AlbumParentBean
import com.jallalia.encryptalbum.bean.EventPhotoDel
import com.jallalia.encryptalbum.bean.GroupEntity
import com.jallalia.encryptalbum.bean.MoveItemAlbum
import com.jallalia.encryptalbum.enum_.UploadStatus
import com.jallalia.encryptalbum.presenter.AlbumContract
import com.jallalia.encryptalbum.presenter.AlbumPresenter
import com.jallalia.encryptalbum.ui.dialog.AlbumListDialog
import com.jallalia.encryptalbum.ui.media.MediaPagerActivity
import com.jallalia.lib.base.BaseMVPFragment
import com.jallalia.lib.extend.gone
import com.jallalia.lib.extend.show
import com.jallalia.lib.framework.extend.mDelay
import com.jallalia.lib.framework.extend.mLaunch
import com.jallalia.lib.framework.extend.mMain
import com.jallalia.lib.framework.presenter.factory.RequiresPresenter
import com.jallalia.lib.utlis.EventBusUtils
import com.jallalia.lib.utlis.LoadViewHelper
import com.jallalia.lib.widget.dialog.BaseNiceDialog
import com.jallalia.lib.widget.dialog.ConfirmCancelDialog
import com.jallalia.lib.widget.dialog.ProgressDialog
import com.jallalia.utlis.SPUtils
import com.jallalia.utlis.TimeUtils
import com.jallalia.utlis.ToastUtil
import kotlinx.android.synthetic.main.fragment_public_album.view.*
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

private const val ARG_PARAM1 = "arg_album_bean"

@RequiresPresenter(AlbumPresenter::class)
class PublicAlbumFragment : BaseMVPFragment<AlbumPresenter>(), AlbumContract.View {

    companion object {
        /**
         * Read with a default of true, so the hint shows until the user closes it once.
         */
        private const val SP_SHOW_DEPRECATED_HINT = "show_deprecated_hint"

        @JvmStatic
        fun newInstance(albumId: Long) =
            PublicAlbumFragment().apply {
                arguments = Bundle().apply {
                    putLong(ARG_PARAM1, albumId)
                }
            }
    }

    /**
     * Stays 0 when the fragment has no arguments or the key is absent.
     */
    private var mAlbumId = 0L
    /**
     * Next page to request: renderDetail sets it to current_page + 1, and refreshDetail resets it
     * to 1.
     */
    private var mPage: Int = 1

    /**
     * Passed to the adapter when it is built. renderDetail clears and appends groups here, then
     * calls notifyDataSetChanged.
     */
    private var mDatas: MutableList<GroupEntity> = mutableListOf()
    private val mAdapter: AlbumDetailAdapter by lazy {
        AlbumDetailAdapter(mActivity, mDatas)
    }
    /**
     * Lazy and built on requireView(), so its first use must come after the view exists.
     */
    private val mLoadViewHelper: LoadViewHelper by lazy {
        LoadViewHelper(requireView().sticky_layout)
    }


    private var albumListDialog: AlbumListDialog? = null
    private var itemMoveDialog: BaseNiceDialog? = null

    override fun getContentViewId(): Int = R.layout.fragment_public_album


    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Runs before initEventAndData, so the first request already carries the album id.
        arguments?.let { mAlbumId = it.getLong(ARG_PARAM1, 0L) }
        EventBusUtils.register(this)
    }


    override fun onDetach() {
        super.onDetach()
        EventBusUtils.unregister(this)
    }

    override fun initEventAndData() {
        getAlbumItemList(mPage)

    }

    override fun initUI() {
        super.initUI()
        requireView().sticky_layout?.setSticky(true)

        requireView().rv_photos?.layoutManager =
            GroupedGridLayoutManager(mActivity, 3, mAdapter)

        requireView().rv_photos?.adapter = mAdapter

        if (!showDeprecatedHint()) {
            requireView().ll_hint?.gone()
        }
        requireView().iv_close?.setOnClickListener { hideDeprecatedHint() }
    }

    override fun onResume() {
        super.onResume()
        mAdapter.notifyDataSetChanged()
    }

    override fun onPause() {
        super.onPause()
    }

    override fun initViewClick() {
        super.initViewClick()
        mAdapter.setCallBack(object : AlbumDetailAdapter.AlbumCallBack {
            override fun loadMore() {
                getAlbumItemList(mPage)
            }

            override fun isSelect(select: Int) {

            }

            override fun select(b: Boolean) {

            }
        })

        // Hands the pager every loaded photo except those still waiting to upload, along with
        // mPage, the next page number to fetch.
        mAdapter.setItemClickListener { albumDetailBean, imageView ->
            val picList = mutableListOf<AlbumDetailBean>()
            mDatas.forEach {
                picList.addAll(it.childs.filter {
                    it.uploadStatus != UploadStatus.upWait
                })
            }
            MediaPagerActivity.go(
                mActivity,
                albumDetailBean,
                mPage,
                picList,
                albumId,
                imageView
            )
        }
    }


    private fun showDeprecatedHint(): Boolean {
        return SPUtils.get(SP_SHOW_DEPRECATED_HINT, true)
    }

    private fun hideDeprecatedHint() {
        requireView().ll_hint.gone()
        SPUtils.put(SP_SHOW_DEPRECATED_HINT, false)
    }

    private fun getAlbumItemList(page: Int) {
        // The page size of 20 matches the check in renderDetail that turns off loading more.
        presenter.albumItemList(page, 20, albumId)
    }

    override fun renderFail(msg: String, code: Int) {
        // The progress dialog closes on the main scope after a 200 ms delay, while the toast shows
        // at once.
        mMain.mLaunch {
            mDelay(200)
            ProgressDialog.getInstance().dismiss()
        }
        ToastUtil.showShort(msg)
        // Only code -100 replaces the list with a retryable network error view and stops paging.
        // Any other code just shows the toast.
        when (code) {
            -100 -> {
                mLoadViewHelper.restore()
                mLoadViewHelper.showNetWorkError {
                    refreshDetail()
                }
                mAdapter.setHasMore(false)
            }
        }
    }

    override fun renderAlbum(album: AlbumListBean<AlbumParentBean>) {

    }

    override fun renderDetail(album: AlbumListBean<AlbumDetailBean>) {
        mLoadViewHelper.restore()
        val meta = album.meta
        meta?.let {
            // For example, a response for page 2 sets mPage to 3, which is what the next loadMore
            // asks for.
            mPage = it.current_page + 1
            // Page 1 replaces all content, which is how refreshDetail's reload drops old groups.
            if (it.current_page == 1) {
                mDatas.clear()
                mAdapter.clear()
            }
        }

        album.items.let {
            // A null list or fewer than 20 items is treated as the last page. For example, 12
            // items stop further loadMore requests.
            if (it == null || it.size < 20) {
                mAdapter.setHasMore(false)
            }
        }

        val pickers = mAdapter.pickerHeader

        val infoItems = album.items ?: mutableListOf()
        if (infoItems.size > 1) {
            // Sorts this page only, with the newest upload_at first.
            infoItems.sortWith(Comparator { o1, o2 ->
                compareValues(o2.upload_at, o1.upload_at)
            })
        }

        // An empty first page shows the empty state, turns off selection and returns before any
        // grouping or notify.
        if (meta?.current_page == 1 && infoItems.size == 0) {
            mLoadViewHelper?.setImageEmpty(
                R.drawable.defaultpage_photo,
                getString(R.string.album_null_album)
            )
            mLoadViewHelper?.showEmpty()
            mAdapter.setSelect(false)
            return
        }

        for (item in infoItems) {
            // Only the last group is compared. Sorting keeps equal dates next to each other, so
            // they share a group. A page that starts on the same day the previous page ended joins
            // that existing group.
            val last = if (mDatas.isNotEmpty()) mDatas[mDatas.size - 1] else null
            item.date_str = TimeUtils.dateString(item.upload_at)
            if (last != null && last.header.date_str == item.date_str) {
                val items = last.childs
                items.add(item)
            } else {
                // The header bean carries only upload_at and date_str, taken from the first item
                // of that day.
                val entity = GroupEntity(
                    AlbumDetailBean(
                        upload_at = item.upload_at,
                        date_str = item.date_str
                    ), mutableListOf()
                )
                val items = entity.childs
                items.add(item)
                mDatas.add(entity)
            }

            // If the adapter's pickerHeader holds this date, a newly loaded item for that day is
            // added to the selection as well.
            if (pickers.contains(item.date_str)) {
                mAdapter.addPicker(item)
            }
        }

        mAdapter.notifyDataSetChanged()
    }

    private fun showAlbumMoveDilaog() {
        // Does nothing when no items are selected. The album list dialog is created once and
        // reused on later calls.
        if (mAdapter.picker.isEmpty()) return
        albumListDialog ?: AlbumListDialog(mActivity, true) { showItemMoveDilaog(it) }.apply {
            this@PublicAlbumFragment.albumListDialog = this
        }
        albumListDialog?.show()
    }

    private fun showItemMoveDilaog(albumBean: AlbumBean) {

        val picker = mAdapter.picker

        // Moves the current selection to the chosen album once confirmed. setClickDismiss(false)
        // keeps the dialog open until renderItemMove dismisses it.
        if (picker.isEmpty()) return

        itemMoveDialog = ConfirmCancelDialog()
            .setTitle(
                getString(
                    R.string.album_dialog_move_album,
                    picker.size.toString(),
                    albumBean.name
                )
            )
            .setConfirmListener {
                presenter.albumItemMove(albumId, albumBean.id, picker)
            }
            .setClickDismiss(false)
            .show(mActivity)

    }

    override fun renderCreate(album: AlbumBean) {
    }

    override fun renderDelete() {

    }

    override fun renderUpdate(album: AlbumBean) {

    }

    /**
     * The parameter is the target album and this.albumId is the source. Both go into the
     * MoveItemAlbum event after the list reloads.
     */
    override fun renderItemMove(albumId: Long) {
        ProgressDialog.getInstance().dismiss()
        if (itemMoveDialog != null) itemMoveDialog!!.dismiss()
        refreshDetail()
        EventBusUtils.post(MoveItemAlbum(this.albumId, albumId))
    }

    override fun renderItemDelete(items: Int) {
        ProgressDialog.getInstance().dismiss()
        refreshDetail()
        // Posts -1 as the target album to report a deletion rather than a move.
        EventBusUtils.post(MoveItemAlbum(this.albumId, -1))
    }


    private fun refreshDetail() {
        // Restoring hasMore lets paging resume after a last page or a network error. renderDetail
        // clears the old data when page 1 arrives.
        mPage = 1
        mAdapter.setHasMore(true)
        getAlbumItemList(mPage)
    }

    /**
     * Delivered on the main thread, so the toast, dialog and reload can touch the UI directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onPhotoDelEvent(event: EventPhotoDel) {
        ToastUtil.showShort(R.string.txt_del_suss)
        ProgressDialog.getInstance().dismiss()
        refreshDetail()
    }

    private val albumId: Long get() = mAlbumId
}
