/*
 * Shows one album's name and lets the user rename or delete it, sending each request through the
 * presenter and reacting to its render callbacks. The album comes in as the intent extra set by go
 * and is read lazily on first use. Rename and delete both show the shared ProgressDialog before
 * calling the presenter, and renderUpdate, renderDelete and renderFail dismiss it. A successful
 * rename updates the local album and posts an UpdateAlbum event. A successful delete removes the
 * album's local files and closes the screen.
 */
package com.jallalia.encryptalbum.ui.album

import android.content.Context
import android.view.View
import android.widget.TextView

import com.jallalia.encryptalbum.R
import com.jallalia.encryptalbum.bean.AlbumBean
import com.jallalia.encryptalbum.bean.UpdateAlbum
import com.jallalia.encryptalbum.db.AlbumManager
import com.jallalia.encryptalbum.extra.watch
import com.jallalia.encryptalbum.presenter.AlbumPresenter
import com.jallalia.encryptalbum.utils.TextEmojiWatcherUtils
import com.jallalia.lib.extend.extraValue
import com.jallalia.lib.extend.gone
import com.jallalia.lib.extend.show
import com.jallalia.lib.extend.visible
import com.jallalia.lib.framework.extend.mDelay
import com.jallalia.lib.framework.extend.mLaunch
import com.jallalia.lib.framework.extend.mMain
import com.jallalia.lib.framework.presenter.factory.RequiresPresenter
import com.jallalia.lib.utlis.EventBusUtils
import com.jallalia.lib.widget.ClearEditText
import com.jallalia.lib.widget.CusUserItem
import com.jallalia.lib.widget.dialog.BaseNiceDialog
import com.jallalia.lib.widget.dialog.CenterListDialog
import com.jallalia.lib.widget.dialog.NiceDialog
import com.jallalia.lib.widget.dialog.ProgressDialog
import com.jallalia.lib.widget.dialog.ViewConvertListener
import com.jallalia.lib.widget.dialog.ViewHolder
import com.jallalia.utlis.KeyBoardUtils
import com.jallalia.utlis.ToastUtil

import org.jetbrains.anko.internals.AnkoInternals

/**
 * 用于修改相册名
 */
@RequiresPresenter(AlbumPresenter::class)
class AlbumControlActivity : BaseAlbumActivity<AlbumPresenter>() {

    companion object {
        /**
         * Stores the album under the key extraValue, which is where the lazy album property reads
         * it back.
         */
        fun go(
            context: Context, album: AlbumBean
        ) = AnkoInternals.internalStartActivity(
            context,
            AlbumControlActivity::class.java,
            arrayOf<Pair<String, Any?>>("extraValue" to album)
        )
    }

    override fun getContentViewId(): Int = R.layout.activity_album_control
    /**
     * Needs an AlbumBean extra, as supplied by go; the cast runs on first access.
     */
    private val album: AlbumBean by lazy { intent.extraValue as AlbumBean }
    /**
     * Built on the first rename tap and reused for later ones.
     */
    private var updataAlbumDialog: NiceDialog? = null

    override fun initEventAndData() {
        findViewById<CusUserItem>(R.id.ll_add).setValue(album.name)
    }

    override fun initViewClick() {
        findViewById<CusUserItem>(R.id.ll_add).setOnClickListener {
            showAlbumNameDialog()
        }
        findViewById<TextView>(R.id.tv_delete).setOnClickListener {
            showDeleteAlbumDialog()
        }
    }

    private fun showDeleteAlbumDialog() {
        CenterListDialog(true).setTitle(getString(R.string.album_dialog_delete_album_title))
            .setContent(getString(R.string.txt_ok) to 0).setContentStyle(CenterListDialog.ContentStyle(R.color.red_fb5858, 16)).setItemListener {
                // The list holds only the confirm item, so its text is matched; the presenter
                // answers through renderDelete or renderFail.
                if (it == getString(R.string.txt_ok)) {
                    ProgressDialog.getInstance().setOutCancel(false).show(mActivity)
                    presenter.albumDelete(album.id)
                }
            }.show(mActivity)
    }

    private fun showAlbumNameDialog() {
        if (updataAlbumDialog == null) {
            updataAlbumDialog = NiceDialog().setLayoutId(R.layout.dialog_create_album)
        }

        updataAlbumDialog?.setConvertListener(object : ViewConvertListener() {
            override fun convertView(holder: ViewHolder, dialog: BaseNiceDialog) {
                val view = holder.getView(R.id.et_name) as ClearEditText
                val tvHint = holder.getView(R.id.tv_hint) as TextView
                val tvTitle = holder.getView(R.id.tv_title) as TextView
                val confirmTv = holder.getView(R.id.tv_confirm) as TextView
                tvTitle.text = getString(R.string.album_change_album_name)

                // Keeps confirm disabled while the trimmed text is empty, and hides the empty-name
                // hint as soon as the text changes.
                view.watch({
                    confirmTv?.apply {
                        this.isEnabled = !it?.trim().isNullOrEmpty()
                    }
                    if (tvHint.visibility == View.VISIBLE) {
                        tvHint.gone()
                    }
                })

                // Waits 300 ms on the main dispatcher before asking for the soft keyboard.
                mLaunch(mMain) {
                    mDelay(300)
                    KeyBoardUtils.showSoftInput(view)
                }

                // Prefills the current name with the cursor at its end, so a 5-character name puts
                // the cursor at index 5.
                view.setText(album.name)
                view.setSelection(album.name.length)

                TextEmojiWatcherUtils.textWatcher(view, 15)

                // Restores the original name, so the reused dialog opens with it next time, then
                // clears the hint and keyboard.
                holder.setOnClickListener(R.id.tv_cancel) {
                    view.setText(album.name)
                    view.setSelection(album.name.length)
                    tvHint.gone()
                    KeyBoardUtils.hideSoftInput(view)
                    updataAlbumDialog?.dismiss()
                }
                holder.setOnClickListener(R.id.tv_confirm) {
                    val name = view.text.toString().trim()
                    // Input of only spaces trims to empty, so "   " shows the hint and sends no
                    // request.
                    if (name.isEmpty()) {
                        tvHint.visible()
                    } else {
                        KeyBoardUtils.hideSoftInput(view)
                        updataAlbum(name)
                    }
                }
            }
        }
        )?.setOutCancel(false)?.setShowBottom(true)

        if (updataAlbumDialog != null && updataAlbumDialog?.isHidden == false) {
            updataAlbumDialog?.show(mActivity)
        }
    }

    /**
     * Handles failures for both rename and delete. The rename dialog stays open for another try,
     * and the progress dialog closes after 200 ms.
     */
    override fun renderFail(msg: String, code: Int) {
        ToastUtil.showShort(msg)
        mLaunch(mMain) {
            mDelay(200)
            ProgressDialog.getInstance().dismiss()
        }
    }

    //-------修改相册部分
    private fun updataAlbum(name: String) {
        // Blocks outside taps until renderUpdate or renderFail dismisses it.
        ProgressDialog.getInstance().setOutCancel(false).show(mActivity)
        presenter.albumUpdate(album.id, name)
    }

    override fun renderUpdate(albumBean: AlbumBean) {
        updataAlbumDialog?.dismiss()
        ProgressDialog.getInstance().dismiss()
        ToastUtil.showShort(R.string.album_modification_success)
        // Updates the screen only when the returned id matches this album, but the event below is
        // posted in either case.
        if (album.id == albumBean.id) {
            album.name = albumBean.name
            findViewById<CusUserItem>(R.id.ll_add).setValue(album.name)
        }
        EventBusUtils.post(UpdateAlbum(albumBean))
    }

    //----删除相册部分
    override fun renderDelete() {
        ProgressDialog.getInstance().dismiss()
        // Deletes this album's locally stored files by id before the screen finishes.
        AlbumManager.getInstance().delAlbumFileByAlbumId(album.id)
        ToastUtil.showShort(getString(R.string.album_delete_success))
        finish()
    }

}
