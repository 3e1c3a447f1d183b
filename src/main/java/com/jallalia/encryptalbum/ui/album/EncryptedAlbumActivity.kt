/*
 * Shows the user's encrypted albums in a two-column grid, loaded 20 per page through
 * AlbumPresenter, which answers through renderAlbum, renderAlbumInfo, renderCreate and renderFail.
 * mDatas is the single list behind the adapter, and mPage is the next page to request; a page-1
 * response replaces the list and later pages append to it. Album creation runs from a bottom
 * dialog, or from the empty view, into presenter.createAlbum. EventBus events from other screens
 * either trigger refresh, which reloads from page 1, or patch matching items in place.
 * initEventAndData loads data only on its first call.
 */
package com.jallalia.encryptalbum.ui.album


import com.alibaba.android.arouter.facade.annotation.Route
import com.jallalia.lib.arouter.AroConstants
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import com.jcodecraeer.xrecyclerview.CustomFooterViewCallBack
import com.jallalia.encryptalbum.R
import com.jallalia.encryptalbum.adapter.CreateAlbumDelegate
import com.jallalia.encryptalbum.adapter.EncryAlbumDelegate
import com.jallalia.encryptalbum.bean.AlbumBean
import com.jallalia.encryptalbum.bean.AlbumCate
import com.jallalia.encryptalbum.bean.AlbumDetailBean
import com.jallalia.encryptalbum.bean.AlbumListBean
import com.jallalia.encryptalbum.bean.AlbumParentBean
import com.jallalia.encryptalbum.bean.CreateAlbum
import com.jallalia.encryptalbum.bean.DeleteAlbum
import com.jallalia.encryptalbum.bean.MoveItemAlbum
import com.jallalia.encryptalbum.bean.UpdateAlbum
import com.jallalia.encryptalbum.bean.UpdateAlbumFile
import com.jallalia.encryptalbum.db.AlbumManager
import com.jallalia.encryptalbum.enum_.UploadStatus
import com.jallalia.encryptalbum.extra.watch
import com.jallalia.encryptalbum.presenter.AlbumPresenter
import com.jallalia.encryptalbum.ui.pwd.AlbumPwdActivity
import com.jallalia.encryptalbum.ui.setting.AlbumSettingActivity
import com.jallalia.encryptalbum.utils.EncryptAlbumUtils
import com.jallalia.encryptalbum.utils.TextEmojiWatcherUtils
import com.jallalia.lib.extend.getExtraId
import com.jallalia.lib.extend.gone
import com.jallalia.lib.extend.setLoadingListener
import com.jallalia.lib.extend.show
import com.jallalia.lib.extend.visible
import com.jallalia.lib.framework.extend.mDelay
import com.jallalia.lib.framework.extend.mLaunch
import com.jallalia.lib.framework.extend.mMain
import com.jallalia.lib.framework.presenter.factory.RequiresPresenter
import com.jallalia.lib.framework.widget.adapter.MultiItemTypeAdapter
import com.jallalia.lib.utlis.EventBusUtils
import com.jallalia.lib.utlis.LoadViewHelper
import com.jallalia.lib.utlis.LogUtil
import com.jallalia.lib.utlis.TimeUtils
import com.jallalia.lib.utlis.UMengUtils
import com.jallalia.lib.widget.ClearEditText
import com.jallalia.lib.widget.dialog.BaseNiceDialog
import com.jallalia.lib.widget.dialog.ConfirmCancelDialog
import com.jallalia.lib.widget.dialog.NiceDialog
import com.jallalia.lib.widget.dialog.ProgressDialog
import com.jallalia.lib.widget.dialog.ViewConvertListener
import com.jallalia.lib.widget.dialog.ViewHolder
import com.jallalia.utlis.KeyBoardUtils
import com.jallalia.utlis.SPUtils
import com.jallalia.utlis.ToastUtil
import com.tencent.mars.xlog.Mloger
import java.util.concurrent.atomic.AtomicInteger
import kotlinx.android.synthetic.main.activity_encrypted_album.*
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.startActivity

/**
 * <p>
 * 加密相册
 * </p>
 */
@RequiresPresenter(AlbumPresenter::class)
@Route(path = "/encrypt_album/album", extras = AroConstants.ICR_ALBUM)
class EncryptedAlbumActivity : BaseAlbumActivity<AlbumPresenter>() {

    /**
     * Backed by mDatas, with a create delegate that opens the create dialog and an album delegate
     * that opens the album detail.
     */
    private lateinit var adapter: MultiItemTypeAdapter<AlbumParentBean>
    /**
     * Built on the first showCreateAlbumDialog call and reused afterwards.
     */
    private var createAlbumDialog: NiceDialog? = null


    var mLoadViewHelper: LoadViewHelper? = null
    /**
     * Read from the intent extra, defaulting to 0; onAlbumDetailEvent skips upload refreshes for
     * this album id.
     */
    private var publicAlbumId: Long = 0L
    /**
     * Set to taskId on the first initEventAndData and reported next to the current taskId if init
     * runs again.
     */
    private var launchTaskId: Int = 0

    override fun getContentViewId(): Int = R.layout.activity_encrypted_album

    /**
     * Unregisters from EventBus and clears the flag that initUI set.
     */
    override fun onDestroy() {
        EventBusUtils.unregister(this)
        super.onDestroy()
        EncryptAlbumUtils.hasEnterEncryptAlbum = false
    }

    override fun onResume() {
        super.onResume()

    }

    override fun initUI() {

        // Forwards each alpha value from the caal listener to the subtitle.
        caal.setAlphaListener {
            Mloger.e("------------it==$it")
            caal.subtitle.alpha = it
        }
        publicAlbumId = intent.getExtraId<Long>() ?: 0L
        EncryptAlbumUtils.hasEnterEncryptAlbum = true


        // Lets the @Subscribe methods below receive events until onDestroy unregisters.
        EventBusUtils.register(this)

        caal.more.setOnClickListener {
            startActivity<AlbumSettingActivity>()
        }
        caal.subtitle.visible()
        // Stays blank until renderAlbumInfo supplies the counts.
        caal.subtitle.text = ""

        // Pull-to-refresh is off, so only load-more requests pages from the list itself.
        xRecyclerView.setPullRefreshEnabled(false)
        xRecyclerView.setLoadingMoreEnabled(true)
        xRecyclerView.setLoadingMoreProgressStyle(7)
        xRecyclerView.layoutManager = GridLayoutManager(mActivity, 2)
        adapter = MultiItemTypeAdapter(mActivity, mDatas)
        adapter.addItemViewDelegate(CreateAlbumDelegate {
            showCreateAlbumDialog()
        })
        adapter.addItemViewDelegate(EncryAlbumDelegate {
            // Items whose id is -1 do not open the detail screen.
            if (it.id != -1L)
                AlbumDetailActivity.go(mActivity, it)
        })
        // The footer is hidden once there is no more data; otherwise it is shown with blank text.
        xRecyclerView.setFootView(
            layoutInflater.inflate(R.layout.view_foot_more, xRecyclerView, false),
            object : CustomFooterViewCallBack {
                override fun onSetNoMore(yourFooterView: View, noMore: Boolean) {
                    yourFooterView.apply {
                        if (noMore)
                            gone()
                        else {
                            visible()
                            val tv = findViewById<View>(R.id.tv_more) as TextView
                            tv.text = "  "
                        }
                    }
                }

                override fun onLoadingMore(yourFooterView: View?) {

                }

                override fun onLoadMoreComplete(yourFooterView: View?) {
                }
            }
        )
        xRecyclerView.adapter = adapter


        mLoadViewHelper = LoadViewHelper(xRecyclerView)
    }

    /**
     * The convert listener is set again on every call, so the dialog views are bound fresh each
     * time it opens.
     */
    fun showCreateAlbumDialog() {
        if (createAlbumDialog == null)
            createAlbumDialog = NiceDialog()
                .setLayoutId(R.layout.dialog_create_album)
        createAlbumDialog?.setConvertListener(object : ViewConvertListener() {
            override fun convertView(holder: ViewHolder, dialog: BaseNiceDialog) {
                val etName = holder.getView<ClearEditText>(R.id.et_name)
                val tvHint = holder.getView<TextView>(R.id.tv_hint)
                val tvConfirm = holder.getView<TextView>(R.id.tv_confirm)
                etName.run {
                    watch({
                        // Confirm is enabled only when the trimmed text is non-empty, and any
                        // typing hides the hint.
                        tvConfirm?.isEnabled = it?.trim().isNullOrEmpty().not()
                        if (tvHint.visibility == View.VISIBLE) tvHint.gone()
                    })
                    //弹起键盘
                    mLaunch(mMain) {
                        mDelay(300)
                        KeyBoardUtils.showSoftInput(etName)
                    }
                    TextEmojiWatcherUtils.textWatcher(etName, 15)
                }
                // Cancel clears the hint and the text so the reused dialog opens empty next time.
                holder.setOnClickListener(R.id.tv_cancel) {
                    tvHint.gone()
                    etName.setText("")
                    KeyBoardUtils.hideSoftInput(etName)
                    createAlbumDialog?.dismiss()
                }
                // A blank name shows the hint instead of calling createAlbum; on success the
                // dialog is closed by renderCreate.
                holder.setOnClickListener(R.id.tv_confirm) {
                    val albumName = etName.text.toString().trim()
                    if (!albumName.isNullOrEmpty()) {
                        KeyBoardUtils.hideSoftInput(etName)
                        //接口
                        createAlbum(albumName)
                    } else {
                        tvHint.visible()
                    }
                }
            }
        })?.setOutCancel(false)
            ?.setShowBottom(true)

        // The dialog is shown only when isHidden reports false.
        if (createAlbumDialog?.isHidden == false) {
            createAlbumDialog?.show(mActivity)
        }
    }

    /**
     * Appends an AlbumParentBean wrapping a default AlbumBean; renderAlbum calls this only when it
     * decides the last page has arrived.
     */
    private fun makeDatas() {
        mDatas.add(AlbumParentBean(AlbumBean()))
    }

    override fun initViewClick() {
        // The load-more callback fetches mPage, while the refresh callback only logs.
        setLoadingListener(xRecyclerView, { LogUtil.e("-----------------onLoadMore");getAlbumList(mPage) }, { LogUtil.e("-----------------onRefresh") })
    }

    /**
     * Reset to 1 by refresh and incremented after each page that renderAlbum processes.
     */
    var mPage = 1

    val mDatas = mutableListOf<AlbumParentBean>()
    /**
     * Counts initEventAndData calls; every call after the first reports an error and returns
     * without loading.
     */
    val initCount = AtomicInteger(0)
    override fun initEventAndData() {
        if (initCount.addAndGet(1) > 1) {
            UMengUtils.reportError("EncryptedAlbumActivity launch more ==> $this ---1.$launchTaskId" + "----2.$taskId")
            return
        }
        launchTaskId = taskId
        presenter.albumInfo()
        getAlbumInfo()
        getAlbumList(mPage)

    }


    private fun getAlbumInfo() {
        // The prompt appears only if no album password is enabled and the stored flag is unset.
        // The flag is saved before the dialog is shown, so choosing cancel still stops it from
        // appearing again.
        if (EncryptAlbumUtils.isAlbumPwdEnable() || SPUtils.get("album", "album_pwd_set", false)) {

        } else {
            SPUtils.put("album", "album_pwd_set", true)
            ConfirmCancelDialog()
                .setTitle(getString(R.string.album_dialog_set_encrypted_pwd))
                .setContent(getString(R.string.album_dialog_go_set))
                .setConfirm(getString(R.string.album_setting))
                .setCancel(getString(R.string.album_not_set_temp))
                .setConfirmListener {
                    startActivity<AlbumPwdActivity>("extraType" to AlbumPwdActivity.TYPE_PWD_SET)
                }
                .show(mActivity)
        }

    }

    fun createAlbum(album_name: String) {
        // The progress dialog cannot be dismissed by touch; renderCreate or renderFail closes it.
        ProgressDialog.getInstance().setOutCancel(false).show(mActivity)
        presenter.createAlbum(album_name)
    }


    override fun renderAlbumInfo(albumCate: AlbumCate) {
        // Fills the subtitle with the album count and total item count, using empty strings when
        // private_i or a count is null.
        caal.subtitle.text = getString(
            R.string.album_count_album_count_photo, albumCate.private_i?.album_num?.toString()
                ?: "", albumCate.private_i?.total_item_num?.toString() ?: ""
        )
    }

    /**
     * Clears the name field, closes both dialogs, reloads from page 1 and opens the new album.
     */
    override fun renderCreate(album: AlbumBean) {
        createAlbumDialog?.view?.findViewById<ClearEditText>(R.id.et_name)?.setText("")
        createAlbumDialog?.dismiss()
        ProgressDialog.getInstance().dismiss()
        ToastUtil.showShort(R.string.album_created_successfully)
        refresh()
        AlbumDetailActivity.go(mActivity, album)
    }

    override fun renderFail(msg: String, code: Int) {
        mLaunch(mMain) {
            // Code -100 shows the network-error view, whose retry calls refresh, and ends the
            // load-more state past page 1. Any other code only shows the message as a toast.
            if (code == -100) {
                mLoadViewHelper?.restore()
                mLoadViewHelper?.showNetWorkError { refresh() }
                if (mPage > 1) xRecyclerView.loadMoreComplete()
            } else
                ToastUtil.showShort(msg)

            // In both cases the progress dialog is closed 200 ms later.
            mDelay(200)
            ProgressDialog.getInstance().dismiss()
        }

    }

    override fun renderAlbum(album: AlbumListBean<AlbumParentBean>) {
        mLoadViewHelper?.restore()

        val meta = album?.meta
        if (meta != null) {
            // Page 1 replaces the list, and later pages end the load-more spinner.
            if (meta.current_page == 1) mDatas.clear() else xRecyclerView.loadMoreComplete()
        }
        val items = album?.items
        LogUtil.e("---------------------${meta != null && meta.current_page == 1 && (items == null || items.size == 0)}----${meta?.current_page}-------${items}")
        // An empty or null first page shows the empty view without touching mPage.
        if (meta != null && meta.current_page == 1 && (items == null || items.size == 0)) {
            showEmmpty()
        } else if (items != null) {
            // Albums with type 1 are dropped; if that leaves page 1 empty, the empty view is shown
            // and the method returns before mPage is incremented.
            items.removeAll { it.album?.type == 1 }
            if (meta != null && meta.current_page == 1 && items.size == 0) {
                showEmmpty()
                return
            }
            if (items.size > 1)
                // Sorting is within this page only, newest create_at first.
                items.sortByDescending { it.album?.create_at }
            mDatas.addAll(items)
            adapter.notifyDataSetChanged()
            // The counts are taken after filtering. For example, page 1 with 18 items, or page 3
            // with 12, appends the trailing placeholder and sets no-more. Page 1 with 19 items
            // still expects another page.
            if ((mPage == 1 && items.size < 19) || (mPage > 1 && items.size < 20)) {
                makeDatas()
                xRecyclerView.setNoMore(true)
            }
            // mPage advances even after the last page is detected.
            mPage++
        }
    }

    /**
     * The empty view's button opens the same create dialog.
     */
    private fun showEmmpty() {
        mLoadViewHelper?.setImageEmpty(
            R.drawable.defaultpage_noalbum_android,
            getString(R.string.album_no_data_and_create),
            getString(R.string.album_create_new)
        ) { showCreateAlbumDialog() }
        mLoadViewHelper?.showEmpty()
    }

    /**
     * Clears the no-more state, requests page 1 and reloads the counts; renderAlbum then clears
     * mDatas when page 1 arrives.
     */
    fun refresh() {
        xRecyclerView.setNoMore(false)
        mPage = 1
        getAlbumList(mPage)
        presenter.albumInfo()
    }

    private fun getAlbumList(page: Int) {
        // The page size of 20 matches the last-page thresholds in renderAlbum.
        presenter.albumList(page, 20)
    }

    /**
     * Delete, create and move events each reload the whole list.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onAlbumEvent(deleteAlbum: DeleteAlbum) {
        refresh()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onAlbumEvent(createAlbum: CreateAlbum) {
        LogUtil.e("----------------------onAlbumEvent----CreateAlbum")
        refresh()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onAlbumEvent(moveAlbum: MoveItemAlbum) {
        refresh()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onAlbumEvent(updateAlbum: UpdateAlbum) {
        // A rename is applied in place without refetching, and update_at is set to the server
        // time. If no item matches, the adapter is still notified.
        val album = updateAlbum.album
        val toSet = mDatas.find { it.album?.id == album.id }
        toSet?.album?.name = album.name
        toSet?.album?.update_at = TimeUtils.getServerMillis()
        adapter.notifyDataSetChanged()
    }

    //是否需要更新UI
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onAlbumDetailEvent(updateAlbum: UpdateAlbumFile) {
        // Refreshes only for a successful upload into an album other than publicAlbumId.
        if (updateAlbum.status == UploadStatus.upSuss && publicAlbumId != updateAlbum.album_id) {
            refresh()
        }
    }

    //上传文件数量
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onAlbumDetailEvent(albumDetail: AlbumDetailBean) {

        // For the matching album, copies num into local_size from the record AlbumManager returns
        // for its id, when that record is non-null. upload_at is copied from update_at only while
        // size is 0.
        mDatas.find { it.album?.id == albumDetail.album_id }?.apply {
            this.album?.apply {
                val fileUploadCount =
                    AlbumManager.getInstance().getAlbumFileUpStatusToNotSussByAlbumId(this.id)
                fileUploadCount?.let {
                    if (this.size == 0)
                        upload_at = it.update_at
                    this.local_size = it.num
                }
            }

        }
        adapter.notifyDataSetChanged()
    }

    override fun isUmengStatistics(): Boolean {
        return true
    }

}
