/*
 * Shows a form for an appeal with text and up to nine images, or shows an in-progress or failed
 * appeal state in its place. The go() method packs the user id, reason, status and back-key flag
 * into intent extras, and initUI reads them back. Chosen images live in mDatas, which backs a
 * grid; picker results arrive in onActivityResult and are redrawn through makeAdapterChanged.
 * Submitting either uploads images first, with renderUploadSuss then sending the complaint, or
 * sends the text alone. A per-user SPUtils flag under "appealRecord" is set when a failure is
 * acknowledged, passed as the re-appeal value on submit, and cleared after success.
 */
package com.jallalia.module.setting.ui.appeal

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.View
import android.widget.Button
import android.widget.ImageView
import androidx.recyclerview.widget.GridLayoutManager
import com.jallalia.lib.app.AppManager
import com.jallalia.lib.arouter.AroUtils
import com.jallalia.lib.base.BaseMVPActivity
import com.jallalia.lib.extend.getExtraData
import com.jallalia.lib.extend.getExtraStatus
import com.jallalia.lib.extend.getExtraType
import com.jallalia.lib.extend.getExtraValue
import com.jallalia.lib.extend.gone
import com.jallalia.lib.extend.setExtConvertListener
import com.jallalia.lib.extend.setExtraData
import com.jallalia.lib.extend.setExtraStatus
import com.jallalia.lib.extend.setExtraType
import com.jallalia.lib.extend.setExtraValue
import com.jallalia.lib.extend.setOnItemClickListener
import com.jallalia.lib.extend.show
import com.jallalia.lib.framework.presenter.factory.RequiresPresenter
import com.jallalia.lib.framework.widget.adapter.CommonAdapter
import com.jallalia.lib.framework.widget.adapter.base.ViewHolder
import com.jallalia.lib.imageload.ImageLoader
import com.jallalia.lib.utlis.LoadViewHelper
import com.jallalia.lib.utlis.LogUtil
import com.jallalia.lib.utlis.PermissionHelper
import com.jallalia.lib.utlis.ToastUtil
import com.jallalia.lib.utlis.UserInfoUtils
import com.jallalia.lib.utlis.cache.SDCacheHelper
import com.jallalia.lib.widget.dialog.NiceDialog
import com.jallalia.lib.widget.dialog.ProgressDialog
import com.jallalia.module.setting.R
import com.jallalia.module.setting.bean.BeanUpload
import com.jallalia.module.setting.presenter.AppealContract
import com.jallalia.module.setting.presenter.AppealPresenter
import com.jallalia.utlis.FileUtils
import com.jallalia.utlis.SPUtils
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureConfig
import com.luck.picture.lib.config.PictureMimeType
import com.luck.picture.lib.imagepicker.ImagePicker
import com.luck.picture.lib.imagepicker.ImagePickerConfig
import com.luck.picture.lib.tools.PictureFileUtils
import kotlinx.android.synthetic.main.activity_sub_appeal.*

/**
 * 申诉界面的新建申诉页面
 */
@RequiresPresenter(AppealPresenter::class)
class SubAppealActivity : BaseMVPActivity<AppealPresenter>(), AppealContract.View, TextWatcher {

    // Selects the view in initEventAndData: 40 shows the failed page, 0 shows the in-progress
    // page, and null or any other value leaves the form visible. showAppealIng also sets it to 0.
    private var mAppealStatus: Int? = null

    // 为 true 时返回键关闭页面，否则跳转登录页
    private var result = false

    // Counts the characters in the text field for the "n/200" label, so typing "hello" shows
    // 5/200; a null editable resets the label to 0/200.
    override fun afterTextChanged(editable: Editable?) {
        if (editable == null) {
            tv_content_num.text = "0/200"
        } else {
            tv_content_num.text = "${editable.toString().length}/200"
        }
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
    }

    companion object {

        /**
         * Each argument goes into a generic extra slot: userId as value, why as data, status as
         * status and result as type. initUI reads the same slots back, so the types must match;
         * userId and result are cast with a hard "as", while why and status may be absent.
         */
        fun go(context: Context, userId: Long, why: Int? = null, status: Int? = null, result: Boolean = false) {
            val intent = Intent(context, SubAppealActivity::class.java)
            intent.setExtraValue(userId)
            intent.setExtraData(why)
            intent.setExtraStatus(status)
            intent.setExtraType(result)
            context.startActivity(intent)
        }
    }

    // Closes the progress dialog that the submit click opened, then shows the error as a toast.
    override fun renderFail(msg: String) {
        ProgressDialog.getInstance().dismiss()
        ToastUtil.showShort(msg)
    }

    // Entries whose local path is empty are placeholder "add" tiles; entries with a path are
    // chosen images.
    val mDatas = mutableListOf<BeanUpload>()
    private lateinit var adapter: CommonAdapter<BeanUpload>

    // Called after the images upload, so the complaint is sent with mDatas attached. The !! on
    // mUserId and mSelReason requires go to have received both a user id and a reason.
    override fun renderUploadSuss() {
        LogUtil.e("------------------renderUploadSuss")
        val appealContent = SPUtils.get("appealRecord", "appeal" + mUserId, false)
        presenter.subComplaint(mUserId!!, mSelReason!!, et_content.text.toString().trim(), mDatas, appealContent)
    }

    // Closes two earlier pages through AppManager, replaces the form with the in-progress view,
    // and clears the re-appeal flag so that the next submission is not marked as a re-appeal.
    override fun renderComSuss() {
        ProgressDialog.getInstance().dismiss()
        AppManager.getInstance().finishFinishActivity(AccountBannedDetailActivity::class.java)
        AppManager.getInstance().finishFinishActivity(AppealActivity::class.java)
        showAppealIng()
        SPUtils.put("appealRecord", "appeal" + mUserId, false)
    }

    private var mUserId: Long? = null
    private var mSelReason: Int? = null

    private var mLoadViewHelper: LoadViewHelper? = null

    override fun getContentViewId() = R.layout.activity_sub_appeal

    override fun initUI() {
        intent.apply {
            mUserId = getExtraValue() as Long
            mSelReason = getExtraData() as? Int
            mAppealStatus = getExtraStatus() as? Int
            result = getExtraType() as Boolean
        }
        // The toolbar back button follows the same rule as the hardware back key in onKeyDown.
        cusActionBar.back.setOnClickListener {
            if (result) {
                finish()
            } else {
                AroUtils.goLoginActivity()
            }
        }
        // With no logged-in user info, the image section is hidden. makeAdapterChanged still adds
        // a placeholder to mDatas, but the grid never shows it.
        if (UserInfoUtils.getInstance().getUserInfo() == null) {
            // 不显示上传图片
            gone(tv_pic)
            gone(tv_img_num)
            gone(recyclerView)
            gone(line)
        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // Returning true consumes the back key, so without result the page never closes on its
        // own and the user is sent to login instead.
        return if (!result && keyCode == KeyEvent.KEYCODE_BACK) {
            AroUtils.goLoginActivity()
            true
        } else {
            super.onKeyDown(keyCode, event)
        }
    }

    override fun initEventAndData() {
        // Four tiles per row, so a full set of nine images fills three rows.
        recyclerView.layoutManager = GridLayoutManager(mActivity, 4)
        adapter = object : CommonAdapter<BeanUpload>(mActivity, R.layout.item_appeal_img, mDatas) {
            override fun convert(holder: ViewHolder, t: BeanUpload, position: Int) {
                val ivCover: ImageView = holder.getView(R.id.iv_img) as ImageView
                val ivClose: ImageView = holder.getView(R.id.iv_close) as ImageView
                // A placeholder shows the add icon with no close button. A real image is loaded
                // rounded from its local path and can be removed.
                if (TextUtils.isEmpty(t.local)) {
                    ivCover.setImageResource(R.drawable.appeal_item_all)
                    ivCover.scaleType = ImageView.ScaleType.CENTER_INSIDE
                    ivClose.visibility = View.GONE
                } else {
                    ImageLoader.with().url(t.local).asRounded(5).into(ivCover)
                    ivCover.scaleType = ImageView.ScaleType.CENTER_CROP
                    ivClose.visibility = View.VISIBLE
                }
                // Removes the entry, then makeAdapterChanged adds a placeholder back if needed.
                // For example, removing one of nine images leaves eight, and a placeholder tile is
                // appended.
                ivClose.setOnClickListener {
                    mDatas.remove(t)
                    makeAdapterChanged()
                }
            }
        }
        // Only the placeholder tile opens the camera or album chooser; tapping a chosen image does
        // nothing.
        adapter.setOnItemClickListener { _, _, position ->
            if (TextUtils.isEmpty(mDatas[position].local)) {
                showSelectDialog()
            }
        }
        recyclerView.adapter = adapter
        makeAdapterChanged()
        mLoadViewHelper = LoadViewHelper(nestedScrollView)
        // Runs after LoadViewHelper exists, because both show methods do nothing through the
        // null-safe calls when mLoadViewHelper is null.
        when (mAppealStatus) {
            40 -> {
                showAppealFail()
            }
            0 -> {
                showAppealIng()
            }
            else -> {}
        }
    }

    // 查看申诉中的页面
    fun showAppealIng() {
        mAppealStatus = 0
        mLoadViewHelper?.setEmptyVewRes(R.layout.view_appeal_ing)
        mLoadViewHelper?.showEmpty()
    }

    // 查看申诉失败的页面
    fun showAppealFail() {
        mLoadViewHelper?.setEmptyVewRes(R.layout.view_appeal_fail)
        // The button is looked up after the empty layout is set. Tapping it marks this user's next
        // submission as a re-appeal, then closes the page.
        mLoadViewHelper?.emptyView?.let {
            val bt = it.findViewById<Button>(R.id.bt_know)
            bt?.setOnClickListener {
                SPUtils.put("appealRecord", "appeal" + mUserId, true)
                finish()
            }
        }
        mLoadViewHelper?.showEmpty()
    }

    override fun initViewClick() {
        et_content.addTextChangedListener(this)
        bt_submit.setOnClickListener {
            ProgressDialog.getInstance().setContent(getString(R.string.setting_commit_ing)).showPro(mActivity)
            // Placeholders sit at the end of the list, so a first entry with a local path means at
            // least one image was chosen and must be uploaded first. Otherwise the text is sent
            // straight away with the stored re-appeal flag.
            if (mDatas.isNotEmpty() && mDatas.first().local != null) {
                presenter.uploadImage(mDatas)
            } else {
                val appealContent = SPUtils.get("appealRecord", "appeal" + mUserId, false)
                presenter.subComplaint(mUserId!!, mSelReason!!, et_content.text.toString().trim(),
                    isRe = appealContent)
            }
        }
    }

    internal fun makeAdapterChanged() {
        // && binds tighter than ||. A placeholder is added when the list is empty, or when it
        // holds fewer than nine entries and the last one is an image. For example, 3 images give 4
        // entries; 9 images get no placeholder.
        if (mDatas.isEmpty() || mDatas.size < 9 && mDatas.lastOrNull()?.local != null) {
            mDatas.add(BeanUpload())
        }
        // The label counts only entries with a path, so placeholders are left out of the total.
        tv_img_num.text = getString(R.string.setting_page_unit_with, mDatas.filter { TextUtils.isEmpty(it.local).not() }
            .size)
        adapter.notifyDataSetChanged()
    }

    private fun showSelectDialog() {
        val dialog = NiceDialog.init().setLayoutId(R.layout.dialog_select_avatar).setExtConvertListener { holder, dialog ->
            holder.setLayoutParentRadius(R.id.qmui_ll, 16)
            holder.setOnClickListener(R.id.tv_camera) {
                openCamera()
                dialog.dismiss()
            }
            holder.setOnClickListener(R.id.tv_album) {
                openAlbum()
                dialog.dismiss()
            }
            holder.setOnClickListener(R.id.tv_cancel) {
                dialog.dismiss()
            }
        }.setShowBottom(true)
        dialog.show(mActivity)
    }


    fun openAlbum() {
        PermissionHelper.requestAlbumPermission {
            // The picker's limit is the remaining slots: with 4 images already chosen, up to 5
            // more can be picked.
            ImagePicker.pick(mActivity, ImagePickerConfig(
                maxNum = 9 - mDatas.count { !TextUtils.isEmpty(it.local) },
                enableCompress = true,
                compressSavePath = SDCacheHelper.getInstance().complaintImagePath,
                isCamera = false
            ))
        }
    }

    fun openCamera() {
        PermissionHelper.requestImageCameraPermission {
            // Camera captures and their compressed copies are both written to the complaint image
            // directory, which onDestroy empties.
            ImagePicker.pick(mActivity, ImagePickerConfig(
                maxNum = 9 - mDatas.count { !TextUtils.isEmpty(it.local) },
                openGallery = false,
                enableCompress = true,
                outputCameraPath = SDCacheHelper.getInstance().complaintImagePath,
                compressSavePath = SDCacheHelper.getInstance().complaintImagePath,
                isCamera = true
            ))
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == PictureConfig.CHOOSE_REQUEST) {
                // 图片、视频、音频选择结果回调
                val selectList = PictureSelector.obtainMultipleResult(data)
                // Placeholders are dropped before the new images are appended, so the new images
                // follow the existing ones. makeAdapterChanged then adds one placeholder at the
                // end.
                mDatas.removeAll { TextUtils.isEmpty(it.local) }
                selectList.forEach { media ->
                    when {
                        // Only compressed results are kept, with an id taken from the path's hash
                        // code; any selection without compression is skipped.
                        media.isCompressed -> {
                            mDatas.add(BeanUpload(media.compressPath.hashCode().toLong(), media.compressPath))
                        }
                    }
                }
                makeAdapterChanged()
            }
        }
    }

    override fun onDestroy() {
        // Clears the picker's image cache and the complaint image directory, so local paths in
        // mDatas stop being valid once the page is destroyed.
        PictureFileUtils.deleteCacheDirFile(this, PictureMimeType.ofImage())
        FileUtils.deleteFilesInDir(SDCacheHelper.getInstance().complaintImagePath)
        super.onDestroy()
    }
}
