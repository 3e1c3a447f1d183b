/*
 * Shows one album's files as date-grouped grid sections and lets the user upload, forward, move or
 * delete a selection. The grid merges server pages fetched through AlbumPresenter with local rows
 * from AlbumManager. initEventAndData requests page 1, and renderDetail fills mDatas, the
 * GroupEntity list the adapter reads, then advances mPage so loadMore and refreshDetail can fetch
 * the next page or restart at page 1. EventBus handlers, registered in initViewBefore and dropped
 * in onDestroy, patch mDatas and the album counters as uploads start and finish or files are
 * deleted. The adapter's picker and pickerHeader hold the selection that the forward, move and
 * delete paths read.
 */
package com.jallalia.encryptalbum.ui.album

import com.luck.picture.lib.finalPath
import android.content.Context
import android.content.Intent
import android.graphics.Typeface
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import com.donkingliang.groupedadapter.layoutmanger.GroupedGridLayoutManager
import com.jallalia.encryptalbum.R
import com.jallalia.encryptalbum.adapter.AlbumDetailAdapter
import com.jallalia.encryptalbum.bean.AlbumBean
import com.jallalia.encryptalbum.bean.AlbumDetailBean
import com.jallalia.encryptalbum.bean.AlbumListBean
import com.jallalia.encryptalbum.bean.DeleteAlbum
import com.jallalia.encryptalbum.bean.EventPhotoDel
import com.jallalia.encryptalbum.bean.GroupEntity
import com.jallalia.encryptalbum.bean.MoveItemAlbum
import com.jallalia.encryptalbum.bean.UpdateAlbum
import com.jallalia.encryptalbum.bean.UpdateAlbumFile
import com.jallalia.encryptalbum.db.AlbumManager
import com.jallalia.encryptalbum.enum_.UploadStatus
import com.jallalia.encryptalbum.presenter.AlbumPresenter
import com.jallalia.encryptalbum.task.UpManager
import com.jallalia.encryptalbum.ui.dialog.AlbumListDialog
import com.jallalia.encryptalbum.ui.media.MediaPagerActivity
import com.jallalia.encryptalbum.utils.AlbumUtils
import com.jallalia.lib.arouter.AroProviderUtils
import com.jallalia.lib.bean.AlbumInfo
import com.jallalia.lib.extend.extraValue
import com.jallalia.lib.extend.gone
import com.jallalia.lib.extend.show
import com.jallalia.lib.extend.visible
import com.jallalia.lib.framework.extend.mDefault
import com.jallalia.lib.framework.extend.mDelay
import com.jallalia.lib.framework.extend.mLaunch
import com.jallalia.lib.framework.extend.mMain
import com.jallalia.lib.framework.presenter.factory.RequiresPresenter
import com.jallalia.lib.utlis.EventBusUtils
import com.jallalia.lib.utlis.LoadViewHelper
import com.jallalia.lib.utlis.PermissionHelper
import com.jallalia.lib.utlis.TimeUtils
import com.jallalia.lib.utlis.ToastUtil
import com.jallalia.lib.widget.dialog.BaseNiceDialog
import com.jallalia.lib.widget.dialog.CenterListDialog
import com.jallalia.lib.widget.dialog.ConfirmCancelDialog
import com.jallalia.lib.widget.dialog.ProgressDialog
import com.jallalia.utlis.DensityUtil
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.imagepicker.AlbumPicker
import com.luck.picture.lib.imagepicker.ImagePickerBackCallback
import com.tencent.mars.xlog.Mloger
import kotlinx.android.synthetic.main.activity_album_detail.*
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.startActivity

/**
 * The annotation attaches AlbumPresenter, whose albumItemList, albumItemMove and albumItemDelete
 * results come back in renderDetail, renderItemMove, renderItemDelete or renderFail.
 */
@RequiresPresenter(AlbumPresenter::class)
class AlbumDetailActivity : BaseAlbumActivity<AlbumPresenter>() {
    /**
     * The album passed by go under the extraValue key, read on first use. Its name, size,
     * local_size and update_at are then changed in place, so makeHeader always draws the current
     * values.
     */
    private val mAlbumBean by lazy {
        intent.extraValue as AlbumBean
    }

    //分页数据页数
    private var mPage = 1
    /**
     * Built on the first move request by showAlbumMoveDilaog and reused on later ones.
     */
    private var albumListDialog: AlbumListDialog? = null
    /**
     * Keeps the move confirmation so renderItemMove can dismiss it. The dialog is shown with
     * click-dismiss off, so it stays open until then.
     */
    private var itemMoveDialog: BaseNiceDialog? = null
    /**
     * Date groups in display order, newest first, each header carrying the date_str shared by its
     * childs. The adapter gets this same list, so edits here show after notifyDataSetChanged.
     */
    var mDatas: MutableList<GroupEntity> = mutableListOf()
    val mAdapter by lazy { AlbumDetailAdapter(mActivity, mDatas) }
    /**
     * Wraps sticky_layout to swap in empty or network-error views; restore brings the list back.
     */
    private val mLoadViewHelper by lazy {
        LoadViewHelper(
            sticky_layout
        )
    }

    companion object {
        /**
         * Starts this screen with the album under the extraValue key that mAlbumBean reads.
         */
        fun go(context: Context, albumBean: AlbumBean) {
            context.startActivity<AlbumDetailActivity>(
                "extraValue" to albumBean
            )
        }

        /**
         * Request code for the picker started in openAlbum, matched again in onActivityResult.
         */
        const val RESULT_TYPE_PICTURE = 0x111
    }

    override fun isUmengStatistics(): Boolean {
        return true
    }

    override fun getContentViewId() = R.layout.activity_album_detail

    override fun initViewBefore() {
        // Registers before the UI is built so the @Subscribe handlers below can receive events;
        // onDestroy unregisters.
        EventBusUtils.register(this)
    }

    override fun initUI() {
        initActionBar()
        // The collapsing bar reports an alpha as it scrolls, and the subtitle with the file count
        // fades with it.
        caal.setAlphaListener {
            caal.subtitle.alpha = it
        }

        sticky_layout.setSticky(true)
        //初始化recyclerView
        xRecyclerView.layoutManager = GroupedGridLayoutManager(this, 3, mAdapter)
        xRecyclerView.adapter = mAdapter

    }

    override fun onResume() {
        super.onResume()
        // Rebinds every cell whenever the screen comes back to the foreground.
        mAdapter.notifyDataSetChanged()
    }

    override fun onPause() {
        super.onPause()
    }

    override fun onDestroy() {
        EventBusUtils.unregister(this)
        super.onDestroy()
    }


    override fun initEventAndData() {
        // Header text comes from the album passed in, before any page arrives.
        makeHeader()
        // mPage is 1 here; renderDetail raises it to the page after the one received.
        getAlbumItemList(mPage)
    }

    override fun initViewClick() {
        mAdapter.setCallBack(object : AlbumDetailAdapter.AlbumCallBack {

            // mPage already holds current_page + 1 from the last renderDetail, so this fetches the
            // next page.
            override fun loadMore() {
                getAlbumItemList(mPage)
            }

            override fun isSelect(select: Int) {
                // Shows the adapter's selected-item count in the selection bar title.
                hideActionBar.setTitleText(getString(R.string.album_select_count, select.toString()))
            }

            // When b is true, selection mode begins: the selection bar and action menu replace the
            // add area, and upload is disabled. When false, they are restored and the title resets
            // to the zero-count text.
            override fun select(b: Boolean) {
                val caal = this@AlbumDetailActivity.caal
                if (b) {
                    hideActionBar.visible()
                    ll_menu.visible()
                    ll_add.gone()
                    tv_upload.isEnabled = false
                } else {
                    ll_add.visible()
                    tv_upload.isEnabled = true
                    hideActionBar.setTitleText(caal.context.getString(R.string.album_select_zero))
                    hideActionBar.gone()
                    ll_menu.gone()
                }
            }

        })

        // Passes the pager every item not waiting to upload, flattened across groups in display
        // order, along with the current mPage and album id.
        mAdapter.setItemClickListener { albumDetailBean, view ->
            val listOf = mutableListOf<AlbumDetailBean>()
            mDatas.forEach { group ->
                listOf.addAll(group.childs.filterNot { it.uploadStatus == UploadStatus.upWait })
            }
            MediaPagerActivity.go(mActivity, albumDetailBean, mPage, listOf, mAlbumBean.id, view)
        }

        tv_upload.setOnClickListener {
            //上传文件
            PermissionHelper.requestAlbumPermission {
                openAlbum()
            }
        }
        tv_forward.setOnClickListener {
            // Type 1 means forward; hasUnsupportedTypes filters the selection and then calls
            // forwarAlbum.
            hasUnsupportedTypes(1)
        }
        tv_move.setOnClickListener {
            // Type 2 means move, ending in showAlbumMoveDilaog.
            hasUnsupportedTypes(2)
        }
        tv_delete.setOnClickListener {
            showItemDeleteDilaog()
        }
    }

    /**
     * Checks the adapter's selection before forward (type 1) or move (type 2). Move rejects items
     * with id 0, rows without a server id that deleteLocaItem removes by dbId. Forward also
     * rejects type 200 items, the type uploads use for video/mp4, when they exceed 50 * 1024 *
     * 1024 = 52,428,800 bytes. With none found it proceeds at once; otherwise a confirm dialog
     * offers to drop them first.
     */
    private fun hasUnsupportedTypes(type: Int) {
        val list = mAdapter.picker
        val hasUnsupport = if (type == 1) {
            list.firstOrNull { it.id == 0L || it.type == 200 && it.size > 50 * 1024 * 1024 }
        } else {
            list.firstOrNull { it.id == 0L }
        }
        if (hasUnsupport != null) {
            ConfirmCancelDialog().setTitle(getString(R.string.album_dialog_select_auto_filtering)).setConfirmListener {
                mLaunch(mMain) {
                    //过滤
                    val filtering = mLaunch(mDefault) {
                        if (type == 1) {
                            list.filter { it.id == 0L || (it.type == 200 && it.size > 50 * 1024 * 1024) }
                        } else {
                            list.filter { it.id == 0L }
                        }
                    }?.await() ?: return@mLaunch
                    // list is the adapter's picker itself, so this shrinks the live selection.
                    // removePickerheader then updates the adapter's header selection for the same
                    // items.
                    val removeAll = list.removeAll(filtering)
                    mAdapter.removePickerheader(filtering)
                    mAdapter.notifyDataSetChanged()
                    // filtering repeats the test that found hasUnsupport, so at least one item is
                    // removed here. If the whole selection was dropped, forwarAlbum and
                    // showAlbumMoveDilaog return on the empty list.
                    if (removeAll) {
                        when (type) {
                            1 -> {
                                forwarAlbum()
                            }
                            2 -> {
                                showAlbumMoveDilaog()
                            }
                        }
                    }
                }

            }.show(mActivity)
        } else {
            when (type) {
                1 -> {
                    forwarAlbum()
                }
                2 -> {
                    showAlbumMoveDilaog()
                }
            }
        }
    }

    /**
     * Maps each selected item to an AlbumInfo on a background dispatcher and hands the list to the
     * IM provider's forwardAlbum. Its callback clicks the selection bar's more button, which
     * clears selection mode. Nothing happens on an empty selection or when imCache is null.
     */
    internal fun forwarAlbum() {
        val list = mAdapter.picker
        if (list.isEmpty())
            return

        mLaunch(mMain) {
            val infoList =
                mLaunch(mDefault) { list.map { AlbumInfo(it.type, it.src, it.size, it.width, it.height, it.cover_src, it.video_len) }.toMutableList() }.await()
            val imCache = AroProviderUtils.getInstance().imCache
            imCache?.forwardAlbum(mActivity, infoList) {
                hideActionBar.more.performClick()
            }
        }
    }

    /**
     * Title is the album name and the subtitle is the total from mAlbumBean.size. Callers rerun
     * this after changing either.
     */
    private fun makeHeader() {
        caal.setTitleText(mAlbumBean.name)
        caal.subtitle.visible()
        caal.subtitle.text = getString(R.string.album_totle_count, mAlbumBean.size.toString())
    }

    /**
     * Offsets the selection bar by the status bar height so it sits below the status bar.
     */
    private fun initActionBar() {
        (hideActionBar.layoutParams as ConstraintLayout.LayoutParams).setMargins(
            0,
            DensityUtil.getStatusBarHeight(mActivity),
            0,
            0
        )
        // The selection bar's more button leaves selection mode by clearing the adapter's
        // isSelect.
        hideActionBar.more.setOnClickListener {
            mAdapter.isSelect = false
        }
        with(caal) {
            with(more2) {
                visible()
                setCompoundDrawablesWithIntrinsicBounds(
                    R.drawable.album_change_module, 0, 0, 0
                )
                setOnClickListener {
                    // Toggles selection mode from the main bar.
                    mAdapter.isSelect = !mAdapter.isSelect
                }
            }
            with(more) {
                // Type 1 albums hide the control entry, and the click guard below ignores it too.
                if (mAlbumBean.type == 1) {
                    gone()
                } else {
                    visible()
                    setCompoundDrawablesWithIntrinsicBounds(
                        R.drawable.album_encry_set, 0, 0, 0
                    )
                }
                setOnClickListener {
                    if (mAlbumBean.type == 1)
                        return@setOnClickListener
                    AlbumControlActivity.go(mActivity, mAlbumBean)
                }
            }
            back.typeface = Typeface.defaultFromStyle(Typeface.NORMAL)
            back.setOnClickListener {
                finish()
            }
        }

    }

    /**
     * Requests pages of 20. renderDetail uses the same 20 to decide whether more pages exist and
     * where the local-file window ends.
     */
    private fun getAlbumItemList(page: Int) = presenter.albumItemList(page, 20, mAlbumBean.id)

    /**
     * The progress dialog closes after 200 ms on the main thread, while the toast shows at once.
     * Code -100 replaces the list with a network-error view whose retry calls refreshDetail, and
     * stops paging.
     */
    override fun renderFail(msg: String, code: Int) {
        mLaunch(mMain) {
            mDelay(200)
            ProgressDialog.getInstance().dismiss()
        }
        ToastUtil.showShort(msg)
        if (code == -100) {
            mLoadViewHelper.restore()
            //隐藏导入
            ll_add?.gone()
            //显示网络错误
            mLoadViewHelper.showNetWorkError { refreshDetail() }
            mAdapter.setHasMore(false)
        }
    }

    /**
     * Merges one server page with local rows from AlbumManager, sorts them newest first and
     * appends them to mDatas. Page 1 clears mDatas and the adapter first, and fewer than 20 server
     * items turns hasMore off. Grouping compares each item only with the last group, relying on
     * the merged items being sorted by upload_at descending after older pages.
     */
    override fun renderDetail(album: AlbumListBean<AlbumDetailBean>) {
        mLoadViewHelper.restore()
        if (!mAdapter.isSelect)
            ll_add?.visible()
        var openEnd = 0L
        var items = album.items
        val meta = album.meta
        if (meta != null) {
            // The next page to request is the one after current_page, e.g. 2 after page 1. When
            // meta is null, mPage and mDatas stay as they are.
            mPage = meta.current_page + 1
            if (meta.current_page == 1) {
                mDatas.clear()
                mAdapter.clear()
            }
        }
        if (items == null || items.size < 20) {
            mAdapter.setHasMore(false)
        }
        // Dates held in the adapter's pickerHeader; items loaded under those dates join the
        // selection in the loop below.
        val pickerHeader = mAdapter.pickerHeader
        // -------按照时间 分割文件------begin
        if (items == null) {
            items = arrayListOf()
        }
        val current_time: Long
        val last_time: Long
        if (meta?.current_page == 1) {
            current_time = TimeUtils.getServerMillis()
            // Page one starts the local-file window at server time now. A full page of 20 ends it
            // at the last server item's upload_at; otherwise openEnd (0) leaves it open, so every
            // older local file is pulled in. For example, 20 items with the last at t=5000 load
            // local files between now and 5000.
            last_time = if (items.size == 20) items[items.lastIndex].upload_at else openEnd
        } else {
            // Later pages start the window at the upload_at of the last item already shown, so
            // local files resume where the previous page stopped. mDatas must already hold at
            // least one item here.
            val childs = mDatas[mDatas.lastIndex].childs
            current_time = childs[childs.lastIndex].upload_at
            last_time = if (items.size == 20) items[items.lastIndex].upload_at else openEnd
        }
        //数据库获取文件列表
        AlbumManager.getInstance().getAlbumFileList(mAlbumBean.id, current_time, last_time).apply {
            if (isNotEmpty()) {
                items.addAll(this)
            }
        }

        // Sorted newest first so the grouping below sees dates in descending order.
        if (items.size > 1)
            items.sortByDescending { it.upload_at }
        if (meta?.current_page == 1) {
            // An empty first page shows the placeholder, leaves selection mode and skips the
            // grouping.
            if (items.size == 0) {
                mLoadViewHelper.setImageEmpty(R.drawable.defaultpage_photo, getString(R.string.album_null_album))
                mLoadViewHelper.showEmpty()
                mAdapter.isSelect = false
                return
            }
        }
        items.forEach {
            // With sorted input, a date differing from the last group's always starts a new group
            // at the end. Example: items dated D1, D1, D2 give a D1 group of two, then a D2 group
            // of one.
            val header = if (mDatas.isNotEmpty()) mDatas[mDatas.size - 1] else null
            it.date_str = com.jallalia.utlis.TimeUtils.dateString(it.upload_at)
            if (header != null && header.header.date_str == it.date_str) {
                header.childs.add(it)
            } else {
                // The group header is a bare AlbumDetailBean carrying only the first item's
                // upload_at and date_str.
                val groupEntity = GroupEntity(
                    AlbumDetailBean(upload_at = it.upload_at, date_str = it.date_str),
                    mutableListOf()
                )
                groupEntity.childs.add(it)
                mDatas.add(groupEntity)
            }
            if (pickerHeader.contains(it.date_str)) {
                mAdapter.addPicker(it)
            }
        }

        mAdapter.notifyDataSetChanged()
    }

    /**
     * Opens the picker for one or more images or videos, with maxSize set to the local space
     * reported by AlbumUtils.leftLocalSpace(). The result returns to onActivityResult under
     * RESULT_TYPE_PICTURE.
     */
    internal fun openAlbum() {
        //文件选择
        AlbumPicker.Builder(this)
            .minNum(1)
            .maxNum(9999999)
            .pickVideo(true)
            .enablePreview(true)
            .maxSize(AlbumUtils.leftLocalSpace())
            .limitSize(true)
            .backCallback(object : ImagePickerBackCallback {
                // Back with nothing picked closes the picker. With a selection it asks first and
                // goes back only on confirm.
                override fun onBackClicked(context: AppCompatActivity, images: List<LocalMedia?>) {
                    if (images.isEmpty()) {
                        context.finish()
                    } else {
                        ConfirmCancelDialog().setTitle(getString(R.string.album_give_up_select, images.size.toString()))
                            .setConfirmListener {
                                context.onBackPressed()
                            }.show(context)
                    }

                }

                // Cancel follows the same rule as back and also treats a null list as empty.
                override fun onCancelClicked(context: AppCompatActivity, images: List<LocalMedia?>?) {
                    if (images.isNullOrEmpty()) {
                        context.finish()
                    } else {
                        ConfirmCancelDialog().setTitle(getString(R.string.album_give_up_select, images.size.toString()))
                            .setConfirmListener {
                                context.onBackPressed()
                            }.show(context)
                    }
                }
            })
            .requestCode(RESULT_TYPE_PICTURE)
            .pick()

    }

    /**
     * Queues each picked file for upload off the main thread. JPEG, JPG and PNG go as type 100
     * with their width and height, and MP4 goes as type 200 with 0 by 0. Mime types are lowercased
     * first; a null one becomes empty and, like any other type, is skipped.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == RESULT_OK) {
            when (requestCode) {
                RESULT_TYPE_PICTURE -> {
                    val selectList = PictureSelector.obtainMultipleResult(data)
                    doAsync {
                        for ((index, media) in selectList.withIndex()) {
                            val type = media.mimeType?.toLowerCase() ?: ""
                            // The last argument is 1 only for the first picked file of an album
                            // with size 0 and nothing displayed; it is 0 otherwise.
                            val first = mAlbumBean.size == 0 && mDatas.size == 0 && index == 0
                            when (type) {
                                "image/jpeg", "image/jpg", "image/png" -> {
                                    UpManager.getInstance().uploadFileByBack(
                                        media.finalPath,
                                        100,
                                        mAlbumBean.id,
                                        media.width,
                                        media.height,
                                        if (first) 1 else 0
                                    )
                                }
                                "video/mp4" -> {
                                    UpManager.getInstance().uploadFileByBack(
                                        media.finalPath,
                                        200,
                                        mAlbumBean.id,
                                        0,
                                        0,
                                        if (first) 1 else 0
                                    )
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onAlbumEvent(data: DeleteAlbum) {
        if (data.album_id == mAlbumBean.id) {
            finish()
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onAlbumEvent(data: UpdateAlbum) {
        val album = data.album
        if (mAlbumBean.id == album.id) {
            mAlbumBean.name = album.name
            mAlbumBean.update_at = TimeUtils.getServerMillis()
            makeHeader()
        }
    }

    /**
     * 文件删除更新
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onPhotoDelEvent(data: EventPhotoDel) {
        refreshDetail()
    }


    /**
     * Does nothing on an empty selection. Otherwise it shows the album list, and picking an album
     * leads to showItemMoveDilaog.
     */
    internal fun showAlbumMoveDilaog() {
        val list = mAdapter.picker
        if (list.isEmpty())
            return
        if (albumListDialog == null) {
            albumListDialog = AlbumListDialog(mActivity, true) {
                showItemMoveDilaog(it)
            }
        }
        albumListDialog!!.show()
    }

    /**
     * Confirms moving the selected count into the chosen album. The presenter's result arrives in
     * renderItemMove, which dismisses this dialog.
     */
    private fun showItemMoveDilaog(albumBean: AlbumBean) {
        val list = mAdapter.picker
        if (list.isEmpty())
            return
        itemMoveDialog = ConfirmCancelDialog().setTitle(
            getString(
                R.string.album_dialog_move_album,
                list.size.toString(),
                albumBean.name
            )
        )
            .setConfirmListener {
                presenter.albumItemMove(this.mAlbumBean.id, albumBean.id, list)
            }.setClickDismiss(false).show(mActivity)

    }

    /**
     * Runs after the server delete, or directly with 0 when only local rows were selected. Local
     * rows are removed first; local_size then drops by their count and size by the server count.
     * Example: 3 server and 2 local items give size - 3 and local_size - 2. MoveItemAlbum is
     * posted with -1 as the target.
     */
    override fun renderItemDelete(count: Int) {
        val delCount = deleteLocaItem()
        ProgressDialog.getInstance().dismiss()
        mAdapter.isSelect = false
        mAlbumBean.update_at = TimeUtils.getServerMillis()
        mAlbumBean.local_size = mAlbumBean.local_size - delCount
        mAlbumBean.size = mAlbumBean.size - count
        makeHeader()
        refreshDetail()
        EventBusUtils.post(MoveItemAlbum(mAlbumBean.id, -1))
    }

    /**
     * l is the target album id. Moving into this same album leaves size unchanged; any other
     * target subtracts the selected count.
     */
    override fun renderItemMove(l: Long) {
        ProgressDialog.getInstance().dismiss()
        itemMoveDialog?.dismiss()
        mAdapter.isSelect = false
        mAlbumBean.update_at = TimeUtils.getServerMillis()
        if (l != mAlbumBean.id) {
            mAlbumBean.size = mAlbumBean.size - mAdapter.picker.size
        }
        makeHeader()
        refreshDetail()
        EventBusUtils.post(MoveItemAlbum(mAlbumBean.id, l))
    }

    /**
     * Resets the title, paging and hasMore, then refetches page 1. renderDetail clears mDatas when
     * that page arrives.
     */
    fun refreshDetail() {
        hideActionBar.setTitleText(getString(R.string.album_select_zero))
        mPage = 1
        mAdapter.setHasMore(true)
        getAlbumItemList(mPage)
    }

    /**
     * Selected rows with id 0 that are not waiting to upload are deleted from the local database
     * by their dbIds, joined with commas, e.g. "4,7,9". Returns how many were removed, or 0 when
     * there are none.
     */
    private fun deleteLocaItem(): Int {
        var delCount = 0
        val list = mAdapter.picker.filter { it.id == 0L && it.uploadStatus != UploadStatus.upWait }
        if (list.isNotEmpty()) {
            var localId = ""
            list.forEach {
                if (localId.isEmpty()) {
                    localId = it.dbId.toString()
                } else
                    localId += "," + it.dbId
            }
            AlbumManager.getInstance().delAlbumFileByDBIds(localId)
            delCount = list.size
        }
        return delCount
    }

    /**
     * Confirms through a one-entry list dialog. Its OK entry sends only items with a server id to
     * the presenter, or calls renderItemDelete(0) directly when every selected item is local.
     */
    private fun showItemDeleteDilaog() {
        val list = mAdapter.picker
        if (list.size <= 0)
            return
        CenterListDialog(true).setTitle(getString(R.string.album_dialog_delete_album, list.size.toString()))
            .setContent(getString(R.string.txt_ok) to 0)
            .setContentStyle(CenterListDialog.ContentStyle(R.color.red_fb5858, 16))
            .setItemListener { title ->
                if (title == getString(R.string.txt_ok)) {
                    val filter = list.filter { it.id != 0L }
                    if (filter.isNotEmpty()) {
                        ProgressDialog.getInstance().setOutCancel(false).show(mActivity)
                        presenter.albumItemDelete(mAlbumBean.id, filter)
                    } else {
                        renderItemDelete(0)
                    }
                }
            }.show(mActivity)
    }

    /**
     * 文件上传监听
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onAlbumDetailEvent(data: AlbumDetailBean) {
        // Adds a newly started upload at the top of the grid when it belongs to this album. It
        // joins the first group if the dates match, or else becomes a new first group. local_size
        // then grows by one and the header is redrawn.
        val header = if (mDatas.size > 0) mDatas[0] else null
        data.date_str = TimeUtils.dateString(data.upload_at)
        // 主要针对多个相册切换的情况下，正在进行文件上传，当切换到其他相册的时候，让相册详情页接收不到本相册的文件上传
        Mloger.d(data.album_id.toString() + "     " + mAlbumBean.id)
        if (data.album_id != mAlbumBean.id)
            return
        if (header != null && header.header.date_str == data.date_str) {
            header.childs.add(0, data)
        } else {
            val initgroupEntity = GroupEntity(
                AlbumDetailBean(upload_at = data.upload_at, date_str = data.date_str),
                mutableListOf(data)
            )
            mDatas.add(0, initgroupEntity)
        }
        mLoadViewHelper.restore()
        mAdapter.notifyDataSetChanged()
        mAlbumBean.local_size = mAlbumBean.local_size + 1
        mAlbumBean.update_at = TimeUtils.getServerMillis()
        makeHeader()

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onAlbumDetailEvent(data: UpdateAlbumFile) {
        outter@
        for (groupEntity in mDatas) {
            for (item in groupEntity.childs) {
                if (item.dbId == data.dbId) {
                    item.uploadStatus = data.status
                    if (item.uploadStatus == UploadStatus.upSuss) {
                        mAlbumBean.size = mAlbumBean.size + 1
                        mAlbumBean.local_size = mAlbumBean.local_size - 1
                        makeHeader()
                    }
                    data.serverId?.let {
                        item.id = it
                    }
                    data.upTime?.let {
                        item.upload_at = it
                    }
                    if (mAdapter.picker.size > 0) {
                        val pickerHeader = mAdapter.pickerHeader
                        if (pickerHeader.contains(item.date_str)) {
                            pickerHeader.remove(item.date_str)
                        }

                    }
                    break@outter
                }
            }
        }
        // Runs even when no row matched, so the list is restored and rebound on every status
        // event.
        mLoadViewHelper.restore()
        mAdapter.notifyDataSetChanged()
    }
}
