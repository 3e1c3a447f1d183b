/*
 * Shows the user's saved custom stickers in a five-column grid and lets them add new ones, move
 * selected ones to the front, or delete them. In browse mode the first cell is an add tile, a bean
 * with no url, that opens the album. A picked image is checked for existence, size and a duplicate
 * MD5, previewed in EmojiCompleteActivity, then uploaded and registered through CustomerEmojiUtil,
 * after which the list is reloaded from its cache. The action-bar button toggles an edit mode that
 * hides the add tile and shows checkboxes, and the selection in mPickStickers drives the pin and
 * delete buttons. The file and size chosen for preview are kept in fields and saved across
 * recreation, because the upload only starts when the preview returns.
 */
package com.jallalia.lib.sticket.ui

import com.luck.picture.lib.finalPath
import android.app.Activity
import android.content.Intent
import android.media.ExifInterface
import android.os.Bundle
import android.view.View
import android.widget.ImageView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager

import com.jallalia.lib.base.BaseActivity
import com.jallalia.lib.extend.gone
import com.jallalia.lib.extend.show
import com.jallalia.lib.extend.visible
import com.jallalia.lib.framework.widget.adapter.CommonAdapter
import com.jallalia.lib.framework.widget.adapter.base.ViewHolder
import com.jallalia.lib.imageload.GlideApp
import com.jallalia.lib.sticket.R
import com.jallalia.lib.sticket.bean.EmojiBean
import com.jallalia.lib.sticket.utils.CustomerEmojiUtil
import com.jallalia.lib.sticket.widght.RecyclerGridDecoration
import com.jallalia.lib.upload.UpLoadClient
import com.jallalia.lib.utlis.LoadViewHelper
import com.jallalia.lib.utlis.LogUtil
import com.jallalia.lib.utlis.ToastUtil
import com.jallalia.lib.widget.dialog.ConfirmCancelDialog
import com.jallalia.utlis.FileUtils
import com.jallalia.utlis.NetworkUtil
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureConfig
import com.luck.picture.lib.imagepicker.AlbumPicker
import com.yalantis.ucrop.UCrop

import java.io.File
import java.util.ArrayList

import kotlinx.android.synthetic.main.activity_emoji_editer.*
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.startActivityForResult

/**
 * 表情编辑器的Activity
 */
class EmojiEditerActivity : BaseActivity() {

    /**
     * Grid data shared with the adapter by reference, so every change here is followed by
     * notifyDataSetChanged; in browse mode index 0 may hold addItem.
     */
    private val mStickers = mutableListOf<EmojiBean>()
    private lateinit var mLoadViewHelper: LoadViewHelper
    /**
     * Beans ticked in edit mode, in the order they were ticked; cleared on leaving edit mode and
     * after each pin or delete callback.
     */
    val mPickStickers = mutableListOf<EmojiBean>()
    /**
     * Placeholder bean whose empty url makes the adapter draw it as the add tile; this same
     * instance is reinserted each time.
     */
    val addItem = EmojiBean()
    /**
     * Request code that marks the result coming back from the preview screen started in
     * distinguishFile.
     */
    private val REQUEST_PREVIEW = 0x37
    //当前编辑的file和file相关的属性
    var file: File? = null
    var width = 0
    var height = 0
    /**
     * True while the grid shows checkboxes instead of the add tile; the adapter reads it on every
     * bind.
     */
    var isEditType = false
    override fun getContentViewId() = R.layout.activity_emoji_editer

    /**
     * Keeps the pending file path and size so that a preview result arriving after the activity is
     * recreated can still be uploaded.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putString("edit_file", file?.path)
        outState.putInt("edit_width", width)
        outState.putInt("edit_height", height)
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
        file = savedInstanceState.getString("edit_file")?.let { File(it) }
        width = savedInstanceState.getInt("edit_width")
        height = savedInstanceState.getInt("edit_height")
    }

    override fun initEventAndData() {
        mLoadViewHelper = LoadViewHelper(recyclerview)
        cusActionBar.more.apply {
            visible()
            // Toggles edit mode. Leaving it puts the add tile back at index 0 only while fewer
            // than 300 stickers are listed, and drops the selection. Entering it removes the add
            // tile, detected by its empty url, so it cannot be ticked.
            setOnClickListener {
                if (isEditType) {//动作切换
                    isEditType = false
                    //尝试把add按钮再补上
                    if (mStickers.size < 300) {
                        mStickers.add(0, addItem)
                    }
                    mPickStickers.clear()
                    ll_editer.gone()
                } else {
                    isEditType = true
                    //如果显示了add按钮编辑时先移除，然后在添加
                    if (mStickers.size > 0 && mStickers[0].url.isNullOrEmpty()) {
                        mStickers.removeAt(0)
                    }
                    ll_editer.visible()
                }
                refreshEditUi()
                recyclerview.adapter?.notifyDataSetChanged()
                refreshMoreTv()
            }
        }
        recyclerview.layoutManager = GridLayoutManager(mActivity, 5)
        recyclerview.addItemDecoration(RecyclerGridDecoration(this, 5))
        // One adapter serves both modes by checking isEditType at bind time, so toggling the mode
        // only needs a full refresh.
        recyclerview.adapter = object : CommonAdapter<EmojiBean>(mActivity, R.layout.item_picker_layout, mStickers) {
            override fun convert(holder: ViewHolder, t: EmojiBean, position: Int) {
                val iv_emoji = holder.getView(R.id.iv_sticker) as ImageView
                val iv_edit_select = holder.getView(R.id.ck_select) as ImageView
                if (isEditType) {
                    GlideApp.with(mActivity).load(t.url).placeholder(R.drawable.gif_img_defaultimg).error(R.drawable.gif_img_defaultimg).into(iv_emoji)
                    iv_edit_select.visible()
                    iv_edit_select.setImageResource(if (mPickStickers.contains(t)) R.drawable.btn_select else R.drawable.btn_unchecked)
                    // Flips the bean's membership in the selection and updates the icon in place
                    // without rebinding, then refreshes the button labels.
                    iv_edit_select.setOnClickListener {
                        if (mPickStickers.contains(t)) {
                            mPickStickers.remove(t)
                            iv_edit_select.setImageResource(R.drawable.btn_unchecked)
                        } else {
                            mPickStickers.add(t)
                            iv_edit_select.setImageResource(R.drawable.btn_select)
                        }
                        refreshEditUi()
                    }
                } else {
                    iv_edit_select.gone()
                    // An empty url marks the add tile; tapping it starts the album picker.
                    if (t.url.isNullOrEmpty()) {
                        iv_emoji.setImageResource(R.drawable.expression_icon_add)
                        iv_emoji.setOnClickListener { openAlbum(iv_emoji) }
                    } else {
                        GlideApp.with(mActivity).load(t.url).placeholder(R.drawable.gif_img_defaultimg).error(R.drawable.gif_img_defaultimg).into(iv_emoji)
                    }
                }
            }

            // Recomputes the action button's state whenever the item count is read: outside edit
            // mode it is enabled only with more than one item, since a grid holding just the add
            // tile has nothing to edit.
            override fun getItemCount(): Int {
                val itemCount = super.getItemCount()
                cusActionBar.more.isEnabled = isEditType || itemCount > 1
                return itemCount
            }
        }
        getCache()
    }

    /**
     * Sets the action button's label and colour. Outside edit mode a size of one or less means at
     * most the add tile is shown, so the button is greyed and disabled.
     */
    private fun refreshMoreTv() {
        cusActionBar.more.apply {
            if (isEditType) {
                text = getString(R.string.sticker_complete)
                isEnabled = true
                setTextColor(ContextCompat.getColor(mActivity, R.color.black_27))
            } else {
                text = getString(R.string.sticker_edit)
                if (mStickers.size <= 1) {
                    isEnabled = false
                    setTextColor(ContextCompat.getColor(mActivity, R.color.gray_a1))
                } else {
                    isEnabled = true
                    setTextColor(ContextCompat.getColor(mActivity, R.color.black_27))
                }
            }
        }
    }

    /**
     * Shows the selection count in the delete label, for example three ticked stickers give the
     * counted variant with 3, and enables pin and delete only when something is selected.
     */
    fun refreshEditUi() {
        if (mPickStickers.isNotEmpty()) {
            tv_delete.text = getString(R.string.sticker_delete_with, mPickStickers.size)
        } else {
            tv_delete.text = getString(R.string.sticker_delete)
        }
        tv_move_force.isEnabled = mPickStickers.isNotEmpty()
        tv_delete.isEnabled = mPickStickers.isNotEmpty()
    }

    /**
     * Rebuilds the list from CustomerEmojiUtil's cache; a null cache leaves the list empty. The
     * add tile is prepended while there are fewer than 300 stickers. Also used to refresh the grid
     * after an add succeeds.
     */
    private fun getCache() {
        mStickers.clear()
        CustomerEmojiUtil.instance.getCache(mActivity)?.apply { mStickers.addAll(this) }
        if (mStickers.size < 300) mStickers.add(0, addItem)
        recyclerview.adapter?.notifyDataSetChanged()
        refreshMoreTv()
    }

    override fun initViewClick() {
        tv_move_force.setOnClickListener {
            synEmojiUp()
        }
        tv_delete.setOnClickListener {
            // Deletion is confirmed first because removed stickers cannot be restored.
            ConfirmCancelDialog().setTitle(getString(R.string.sticker_emoji_cant_restore_delete)).setConfirmListener {
                synEmojiDelete()
            }.show(mActivity)
        }
    }

    /**
     * 置顶选项
     */
    private fun synEmojiUp() {
        // Without network nothing is sent. The ticked ids go to emojiUp as strings, and in the
        // callback those beans are moved to the front in selection order, e.g. [A,B,C,D] with
        // picks [D,B] becomes [D,B,A,C]. The lambda ends with mStickers as its value.
        if (!NetworkUtil.networkAvailableHint()) return
        val paramEmoticonId = ArrayList<String>()
        for (bean in mPickStickers) {
            paramEmoticonId.add(bean.id.toString())
        }
        CustomerEmojiUtil.instance.emojiUp(mActivity, paramEmoticonId) {
            mStickers.removeAll(mPickStickers)
            mStickers.addAll(0, mPickStickers)
            mPickStickers.clear()
            recyclerview.adapter?.notifyDataSetChanged()
            refreshEditUi()
            mStickers
        }
    }

    /**
     * 删除选项
     */
    fun synEmojiDelete() {
        if (!NetworkUtil.networkAvailableHint()) return
        // Joins the ticked ids with commas, e.g. ids 3, 7 and 9 give "3,7,9"; the first id starts
        // the string so no leading comma appears. The callback then removes those beans locally.
        var paramEmoticonId = ""
        for (bean in mPickStickers) {
            if (paramEmoticonId.isNotEmpty()) {
                paramEmoticonId += "," + bean.id
            } else {
                paramEmoticonId = bean.id.toString()
            }
        }
        CustomerEmojiUtil.instance.emojiRem(mActivity, paramEmoticonId) {
            mStickers.removeAll(mPickStickers)
            mPickStickers.clear()
            recyclerview.adapter?.notifyDataSetChanged()
            refreshEditUi()
            mStickers
        }
    }

    /**
     * 打开相册选择
     */
    fun openAlbum(view: View) {
        if (NetworkUtil.networkAvailableHint()) {
            // Asks for a single image, GIFs allowed, with a 1:1 aspect ratio; the result returns
            // under CHOOSE_REQUEST. Nothing opens without network.
            AlbumPicker.Builder(mActivity)
                .maxNum(1)
                .isGif(true)
                .isSingleDirectReturn(true)
                .aspectRatioX(1)
                .aspectRatioY(1).requestCode(PictureConfig.CHOOSE_REQUEST).pick()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == PictureConfig.CHOOSE_REQUEST) {
                PictureSelector.obtainMultipleResult(data).forEach {
                    // Reads the image size from EXIF, falling back to the picker's values, and
                    // then corrects it for the stored orientation.
                    val exifInterface = ExifInterface(it.finalPath)
                    val orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)
                    it.height = exifInterface.getAttributeInt(ExifInterface.TAG_IMAGE_LENGTH, it.height)
                    it.width = exifInterface.getAttributeInt(ExifInterface.TAG_IMAGE_WIDTH, it.width)
                    when (orientation) {
                        ExifInterface.ORIENTATION_ROTATE_90, ExifInterface.ORIENTATION_ROTATE_270,
                        ExifInterface.ORIENTATION_TRANSVERSE, ExifInterface.ORIENTATION_TRANSPOSE -> {//90，270，横向翻转等的图片宽和高需要交换
                            // Swap: also evaluates the old width first, assigns the old height to
                            // width, then gives the old width to height, so 100x200 becomes
                            // 200x100.
                            it.height = it.width.also { w -> it.width = it.height }
                        }
                    }
                    // Zero sizes fall back to 200 so a non-zero size is always passed on.
                    if (it.width == 0) it.width = 200
                    if (it.height == 0) it.height = 200
                    LogUtil.e("-------------------path==${it.finalPath}----w==${it.width}----h==${it.height}")
                    distinguishFile(File(it.finalPath), it.width, it.height)
                }
            } else if (requestCode == UCrop.REQUEST_CROP) {//裁剪完毕
                // Crop results open EmojiCompleteActivity without requesting a result, so they
                // never reach the upload branch.
                val resultUri = UCrop.getOutput(data!!)
                val cutPath = resultUri!!.path
                LogUtil.e("result================cutPath==$cutPath")
                startActivity<EmojiCompleteActivity>("extraData" to cutPath)
            } else if (requestCode == REQUEST_PREVIEW) {
                if (!NetworkUtil.networkAvailableHint()) return
                // Uploads the file stored by distinguishFile, or restored from saved state, once
                // the preview returns OK.
                uploadImage(file!!, width, height)
            }
        }
    }


    /**
     * 判断文件能否成为表情，然后去预览
     */
    private fun distinguishFile(file: File, width: Int, height: Int) {
        // Rejects missing files, files over 1 MiB (1,048,576 bytes), and files whose MD5 matches
        // any listed sticker's url_md5.
        if (!file.exists()) {
            ToastUtil.showShort(getString(R.string.sticker_file_no_exist))
            return
        }
        if (file.length() > 1024 * 1024) {//1m 格式
            ToastUtil.showShort(getString(R.string.sticker_sticker_over_size))
            return
        }
        for (emojiBean in mStickers) {
            if (emojiBean.url_md5 == FileUtils.getFileMD5ToString(file)) {
                ToastUtil.showShort(getString(R.string.sticker_dont_add))
                return
            }
        }
        // Stores the candidate so the REQUEST_PREVIEW result can upload it.
        this.file = file
        this.width = width
        this.height = height
        startActivityForResult<EmojiCompleteActivity>(REQUEST_PREVIEW, "extraData" to file)
    }

    /**
     * 图片上传
     */
    private fun uploadImage(file: File, width: Int, height: Int) {
        // The remote name is face/<md5>.<ext>, so identical content maps to the same name. On
        // failure the loading view is restored and the action button re-enabled; on success
        // upEmojiUrl registers the returned url.
        mLoadViewHelper.showLoading()
        val md5 = FileUtils.getFileMD5ToString(file)
        val name = "face/$md5." + FileUtils.getFileExtension(file)
        UpLoadClient.with().asTransFile().fileByte(file.readBytes()).name(name).suss { res ->
            upEmojiUrl(res.url, md5, width, height)
        }.fail {
            LogUtil.e(it)
            ToastUtil.showShort(getString(R.string.sticker_upload_fail))
            cusActionBar.more.isEnabled = true
            mLoadViewHelper.restore()
        }.start()
    }

    private fun upEmojiUrl(url: String, fileMD5ToString: String, width: Int, height: Int) {
        // Registers the uploaded url with its MD5 and size. The loading view is restored either
        // way, and only a true result shows the added toast and reloads the list from cache.
        CustomerEmojiUtil.instance.emojiAdd(mActivity, url, fileMD5ToString, width, height) {
            mLoadViewHelper.restore()
            if (it) {
                ToastUtil.showShort(getString(R.string.sticker_added))
                getCache()
            }
        }
    }

}
