/*
 * Shows a bottom-sheet list of albums that pages in 20 at a time from IMAlbumApi and hands the
 * tapped album to callBack. The list always starts with a placeholder row, and tapping it opens a
 * second dialog that creates an album. show builds the list dialog and then calls
 * refreshAlbumDialog, which resets albumPage and goes through getAlbumList to renderAlbum. The
 * albums list is shared with the adapter and is changed in place, so the view only needs
 * notifyDataSetChanged. A successful create closes its dialog, reloads from page 1 and posts a
 * CreateAlbum event.
 */
package com.jallalia.encryptalbum.ui.dialog

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import com.jcodecraeer.xrecyclerview.CustomFooterViewCallBack
import com.jcodecraeer.xrecyclerview.XRecyclerView
import com.jallalia.encryptalbum.R
import com.jallalia.encryptalbum.bean.AlbumBean
import com.jallalia.encryptalbum.bean.AlbumListBean
import com.jallalia.encryptalbum.bean.AlbumParentBean
import com.jallalia.encryptalbum.bean.CreateAlbum
import com.jallalia.encryptalbum.extra.watch
import com.jallalia.encryptalbum.http.IMAlbumApi
import com.jallalia.encryptalbum.utils.TextEmojiWatcherUtils
import com.jallalia.lib.extend.gone
import com.jallalia.lib.extend.setLoadingListener
import com.jallalia.lib.extend.show
import com.jallalia.lib.extend.visible
import com.jallalia.lib.framework.extend.mDelay
import com.jallalia.lib.framework.extend.mLaunch
import com.jallalia.lib.framework.extend.mMain
import com.jallalia.lib.framework.widget.adapter.CommonAdapter
import com.jallalia.lib.framework.widget.adapter.base.ViewHolder as AdapterViewHolder
import com.jallalia.lib.imageload.ImageLoader
import com.jallalia.lib.utlis.EventBusUtils
import com.jallalia.lib.utlis.ToastUtil as LibToastUtil
import com.jallalia.lib.widget.ClearEditText
import com.jallalia.lib.widget.dialog.BaseNiceDialog
import com.jallalia.lib.widget.dialog.NiceDialog
import com.jallalia.lib.widget.dialog.ProgressDialog
import com.jallalia.lib.widget.dialog.ViewConvertListener
import com.jallalia.lib.widget.dialog.ViewHolder
import com.jallalia.utlis.KeyBoardUtils
import com.jallalia.utlis.ToastUtil

/**
 * 相册列表dialog
 */
class AlbumListDialog(val context: Context, val isShowPublic: Boolean = false, val callBack: ((AlbumBean) -> Unit)) {
    /**
     * Rebuilt on every show call; getDialogXRecyclerView reaches the list view through it.
     */
    private var albumDialog: NiceDialog? = null
    /**
     * Created once and reused by every later showCreateAlbumDialog call.
     */
    private var createAlbumDialog: NiceDialog? = null
    /**
     * Next page to request, starting at 1. renderAlbum advances it only after a page that counts
     * as full.
     */
    private var albumPage = 1
    /**
     * The adapter keeps this exact list, so it must be cleared and refilled, never replaced.
     */
    private val albums: MutableList<AlbumParentBean> by lazy {
        ArrayList<AlbumParentBean>()
    }

    /**
     * Returns this so calls can be chained. Old rows are not cleared here; they are dropped when
     * the page-1 response arrives.
     */
    fun show(): AlbumListDialog {
        albumPage = 1
        showAlbumDilaog()
        return this
    }

    /**
     * Returns null until albumDialog exists and has a view, so every caller skips its update in
     * that case.
     */
    private fun getDialogXRecyclerView()= albumDialog?.getView()?.findViewById<XRecyclerView>(R.id.xRecyclerView)

    private fun showAlbumDilaog() {
        albumDialog = NiceDialog()
                .setLayoutId(R.layout.dialog_album_move)
                .setConvertListener(object : ViewConvertListener() {
                    override fun convertView(holder: ViewHolder, dialog: BaseNiceDialog) {
                        holder.setLayoutParentRadius(R.id.ll_parent, 16)
                        holder.setOnClickListener(R.id.tv_cancel) { v -> dialog.dismiss() }
                        val xRecyclerView = holder.getView(R.id.xRecyclerView) as XRecyclerView
                        // Only paging by scrolling up is enabled; reloading from the top goes
                        // through refreshAlbumDialog instead.
                        xRecyclerView.setPullRefreshEnabled(false)
                        xRecyclerView.setLoadingMoreEnabled(true)
                        xRecyclerView.setLoadingMoreProgressStyle(7)// 用于设置上拉加载更多的样式
                        xRecyclerView.layoutManager = LinearLayoutManager(context)
                        // The adapter is bound to albums itself, which is why renderAlbum
                        // refreshes it with notifyDataSetChanged.
                        xRecyclerView.adapter = object : CommonAdapter<AlbumParentBean>(context, R.layout.item_album, albums) {
                            override fun convert(holder: AdapterViewHolder, t: AlbumParentBean, position: Int) {
                                val clParent = holder.getView<ConstraintLayout>(R.id.cl_parent)
                                val ivAlbum = holder.getView<ImageView>(R.id.iv_album)
                                val tvName = holder.getView<TextView>(R.id.tv_name)
                                val tvCount = holder.getView<TextView>(R.id.tv_count)
                                val album = t.album
                                if (null != album) {
                                    // Id 0 marks the create-new row that makeDatas inserts, so it
                                    // gets an add icon and no count.
                                    if (album.id == 0L) {
                                        ivAlbum.setImageResource(R.drawable.album_icon_add)
                                        tvName?.text = mContext?.getString(R.string.album_create_new)//名称
                                        tvCount?.text = ""//相册数量
                                    } else {
                                        // Without a cover URL a gray placeholder is used instead
                                        // of loading an image.
                                        val coverSrc = t.cover_src
                                        //相册封面
                                        if (coverSrc.isNotEmpty()) {
                                            ImageLoader.with(mContext).url(coverSrc).zoom().asRounded(4).into(ivAlbum)
                                        } else {
                                            ivAlbum.setImageResource(R.drawable.rect_gray_5dp)
                                        }
                                        tvName.text = album.name//名称
                                        // The count adds remote and local sizes, e.g. size 12 and
                                        // local_size 3 shows 15.
                                        tvCount?.text = mContext?.getString(R.string.album_count_photo, (album.size + album.local_size).toString())//相册数量
                                    }
                                    clParent.setOnClickListener {
                                        // The create row opens the create dialog and leaves this
                                        // list open. A real album is passed to callBack and the
                                        // list is then dismissed.
                                        if (album.id == 0L) {//新建
                                            showCreateAlbumDialog()
                                        } else {
                                            //选中相册回调
                                            albumItemClick(album)
                                            albumDialog?.dismiss()
                                        }
                                    }
                                }
                            }

                        }
                        val inflate = (xRecyclerView.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)) as LayoutInflater
                        xRecyclerView.setFootView(inflate.inflate(R.layout.view_foot_more, xRecyclerView, false), object : CustomFooterViewCallBack {
                            // When there are no more pages the footer is hidden; otherwise it is
                            // shown with blank text.
                            override fun onSetNoMore(yourFooterView: View, noMore: Boolean) {
                                if (noMore) {
                                    yourFooterView.gone()
                                } else {
                                    yourFooterView.visible()
                                    yourFooterView.findViewById<TextView>(R.id.tv_more).text = "  "
                                }
                            }

                            override fun onLoadingMore(yourFooterView: View?) {
                            }

                            override fun onLoadMoreComplete(yourFooterView: View?) {

                            }
                        })
                        // Only the first callback does anything. getAlbumList fetches whichever
                        // page albumPage holds, and renderAlbum has already advanced it after a
                        // full page.
                        xRecyclerView.setLoadingListener({
                            getAlbumList()
                        }, {})

                    }
                }).setShowBottom(true).show(context) as NiceDialog
        // Loading starts right after show; its response fills the adapter that convertView set up.
        refreshAlbumDialog()
    }


    fun showCreateAlbumDialog() {
        // Built once, but the convert listener is set again on each call.
        if (createAlbumDialog == null) createAlbumDialog = NiceDialog().setLayoutId(R.layout.dialog_create_album)
        createAlbumDialog?.setConvertListener(object : ViewConvertListener() {
            override fun convertView(holder: ViewHolder, dialog: BaseNiceDialog) {
                val etName = holder.getView(R.id.et_name) as ClearEditText
                val tvHint = holder.getView(R.id.tv_hint) as TextView
                val tvConfirm = holder.getView<TextView>(R.id.tv_confirm)
                etName.watch({
                    tvConfirm?.run {
                        // Confirm is enabled only when the trimmed text is non-empty, so typing
                        // only spaces keeps it disabled.
                        isEnabled = !it?.trim().isNullOrEmpty()
                    }
                    if (tvHint.visibility == View.VISIBLE) tvHint.gone()
                })
                //  延时 调起键盘
                mLaunch(mMain) {
                    mDelay(300)
                    KeyBoardUtils.showSoftInput(etName)
                }
                TextEmojiWatcherUtils.textWatcher(etName, 15)
                // Cancel clears the hint and the text before dismissing the reused dialog.
                holder.setOnClickListener(R.id.tv_cancel, View.OnClickListener {
                    tvHint.gone()
                    etName.setText("")
                    KeyBoardUtils.hideSoftInput(etName)
                    createAlbumDialog?.dismiss()
                })
                holder.setOnClickListener(R.id.tv_confirm, View.OnClickListener {
                    val name = etName.text.toString().trim()
                    if (name.isNotEmpty()) {
                        KeyBoardUtils.hideSoftInput(etName)
                        createAlbum(name)
                    } else {
                        tvHint.visible()
                    }

                })

            }
        })?.setOutCancel(false)?.setShowBottom(true)
        // The reused dialog is shown only while isHidden reports false.
        if (createAlbumDialog?.isHidden == false) createAlbumDialog?.show(context)

    }


    fun createAlbum(album_name: String) {
        // The progress dialog shown here is dismissed on failure, on a success with an album, or
        // by the list reload that success starts.
        ProgressDialog.getInstance().show(context)
        IMAlbumApi.albumAdd(album_name)
                .setOnSuss { parentBean, msg ->
                    parentBean?.album?.let {
                        ProgressDialog.getInstance().dismiss()
                        // The name field is emptied so that reopening the reused dialog starts
                        // blank.
                        createAlbumDialog?.getView()?.findViewById<ClearEditText>(R.id.et_name)?.setText("")
                        createAlbumDialog?.dismiss()
                        // Reloads from page 1 so the new album appears among the rows.
                        refreshAlbumDialog()
                        // Other subscribers receive the new album through the event bus.
                        EventBusUtils.post(CreateAlbum(it))
                    }
                }.setOnFail { code, msg, data ->
                    ProgressDialog.getInstance().dismiss()
                    ToastUtil.showShort(R.string.album_creation_failed)
                }
    }

    private fun refreshAlbumDialog() {
        // Paging restarts at 1 and load-more is re-enabled, since a previous last page may have
        // turned it off.
        albumPage = 1
        getDialogXRecyclerView()?.setLoadingMoreEnabled(true)
        getAlbumList()
    }

    private fun getAlbumList() {
        // Page size 20 here matches the thresholds renderAlbum uses for hasMore.
        IMAlbumApi.albumList(albumPage, 20)
                .setOnSuss { parentBean, msg ->
                    ProgressDialog.getInstance().dismiss()
                    // loadMoreComplete is called on both success and failure so the footer leaves
                    // its loading state.
                    getDialogXRecyclerView()?.loadMoreComplete()
                    renderAlbum(parentBean)
                }.setOnFail { code, msg, data ->
                    getDialogXRecyclerView()?.loadMoreComplete()
                    // albumPage is not advanced on failure, so the next load-more asks for the
                    // same page again.
                    LibToastUtil.showShort(msg)
                    ProgressDialog.getInstance().dismiss()

                }

    }

    private fun renderAlbum(albumListBeans: AlbumListBean<AlbumParentBean>?) {

        val metaBean = albumListBeans?.meta
        // A page-1 response replaces the whole list and puts the create row back in front; later
        // pages are appended.
        if (metaBean?.current_page == 1) {
            //首页
            albums.clear()
            makeDatas()
        }


        var datas = albumListBeans?.items

        datas?.let {
            //是否展示公共相册
            if (!isShowPublic || metaBean == null || metaBean.current_page != 1) {
                it.removeAll {
                    it.album?.type == 1
                }
            }

            // 创建时间排序
            if (it.size > 1) {
                // Each page is sorted on its own before it is appended, so this order holds within
                // a page, not across pages.
                it.sortByDescending {
                    it.album?.create_at
                }
            }
            // 相册类型排序
            if (it.size > 1) {
                // This stable sort runs last, so rows end up ordered by type descending, and by
                // create_at descending within one type.
                it.sortByDescending {
                    it.album?.type
                }
            }
            albums.addAll(it)

        }
        getDialogXRecyclerView()?.adapter?.notifyDataSetChanged()

        // The counts are taken after filtering. Without isShowPublic, page 1 needs 19 rows and
        // later pages need 20. For example, 20 returned with one type-1 album removed leaves 19,
        // which still counts as more.
        val hasMore = (isShowPublic && datas != null && datas.size >= 20) || (!isShowPublic && ((albumPage == 1) && (datas != null && datas.size >= 19) || (albumPage > 1) && (datas != null && datas.size >= 20)))
        if (!hasMore) {
            // Load-more is turned off until refreshAlbumDialog turns it back on.
            getDialogXRecyclerView()?.setLoadingMoreEnabled(false)

        } else {
            albumPage++
        }
    }

    private fun makeDatas() {
        val album = AlbumBean()
        // Inserted at index 0 as the create-new entry that convert recognises by id 0.
        albums.add(0, AlbumParentBean(album))
    }

    //选中相册回调
    private fun albumItemClick(album: AlbumBean) {
        // Called before albumDialog is dismissed.
        callBack.invoke(album)
    }


}
