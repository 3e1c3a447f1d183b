/*
 * Screen for filing a complaint, or a report when a moment id is passed, with text and up to nine
 * images shown in a four-column grid. A trailing empty BeanUpload acts as the add cell;
 * makeAdapterChanged re-adds it after every edit to the list. When images are present, submitting
 * first asks the presenter to upload them, and the presenter then calls renderUploadSuss, which
 * sends the complaint with mDatas. A text-only submission skips the upload. Either path ends in
 * renderComSuss or renderFail.
 */
package com.jallalia.module.im.ui.complaint

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.text.TextUtils
import android.view.View
import android.widget.Button
import android.widget.ImageView

import androidx.recyclerview.widget.GridLayoutManager

import com.jallalia.im.basic.enums.chat.IMConversationType
import com.jallalia.lib.app.AppManager
import com.jallalia.lib.base.BaseMVPActivity
import com.jallalia.lib.extend.getExtraData
import com.jallalia.lib.extend.getExtraId
import com.jallalia.lib.extend.getExtraType
import com.jallalia.lib.extend.getExtraValue
import com.jallalia.lib.extend.setMaxLengthForEditText
import com.jallalia.lib.extend.setOnItemClickListener
import com.jallalia.lib.extend.show
import com.jallalia.lib.framework.presenter.factory.RequiresPresenter
import com.jallalia.lib.framework.widget.adapter.CommonAdapter
import com.jallalia.lib.framework.widget.adapter.base.ViewHolder
import com.jallalia.lib.imageload.ImageLoader
import com.jallalia.lib.utlis.LoadViewHelper
import com.jallalia.lib.utlis.PermissionHelper
import com.jallalia.lib.utlis.cache.SDCacheHelper
import com.jallalia.lib.widget.dialog.CenterListDialog
import com.jallalia.lib.widget.dialog.ProgressDialog
import com.jallalia.module.im.R
import com.jallalia.module.im.presenter.ComplaintContract
import com.jallalia.module.im.presenter.ComplaintPresenter
import com.jallalia.module.setting.bean.BeanUpload
import com.jallalia.utlis.FileUtils
import com.jallalia.utlis.ToastUtil
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureConfig
import com.luck.picture.lib.config.PictureMimeType
import com.luck.picture.lib.imagepicker.ImagePicker
import com.luck.picture.lib.imagepicker.ImagePickerConfig
import com.luck.picture.lib.tools.PictureFileUtils

import kotlinx.android.synthetic.main.activity_sub_complaint.*

@RequiresPresenter(ComplaintPresenter::class)
class SubComplaintActivity :
    BaseMVPActivity<ComplaintPresenter>(),
    ComplaintContract.View {

    // Value extra from the launching intent, passed unchanged to every subComplaint call.
    private var value: String = ""
    private var mId: Long = 0

    private var mLoadViewHelper: LoadViewHelper? = null

    // Set from the type extra and handed to the presenter in initUI before any request is made.
    private var mType: IMConversationType? = null

    // Image cells backing the grid adapter; entries with an empty local are add placeholders, not
    // picked images.
    val mDatas = mutableListOf<BeanUpload>()

    private lateinit var adapter: CommonAdapter<BeanUpload>

    // A non-empty value switches the screen to report mode: report title, report hint and the
    // report success layout.
    private var mMomentId: String? = null

    // Finishes ComplaintListActivity, clears the title and shows the empty-state layout, which
    // here is the success page chosen in initEventAndData. The bt_know button is looked up only
    // after showEmpty, and the safe call skips the listener if it is not found.
    override fun renderComSuss() {
        ProgressDialog.getInstance().dismiss()
        AppManager.getInstance().finishFinishActivity(ComplaintListActivity::class.java)
        cusActionBar.setBackgroundColor(Color.WHITE)
        cusActionBar.setTitleText("")
        mLoadViewHelper?.showEmpty()
        findViewById<Button>(R.id.bt_know)?.setOnClickListener { finish() }
    }

    override fun renderFail(msg: String) {
        ProgressDialog.getInstance().dismiss()
        ToastUtil.showShort(msg)
    }

    // Called after the image upload succeeds; only then is the complaint sent with the image list.
    override fun renderUploadSuss() {
        presenter.subComplaint(
            mId,
            value,
            et_content.text.toString().trim(),
            mDatas,
            mMomentId
        )
    }

    override fun getContentViewId() = R.layout.activity_sub_complaint

    override fun initUI() {
        // The hard casts throw if the value or id extra is missing or of another type; the type
        // and data extras use safe casts and fall back to null.
        value = intent.getExtraValue() as String
        mId = intent.getExtraId() as Long
        mType = intent.getExtraType() as? IMConversationType
        mMomentId = intent.getExtraData() as? String

        presenter.setType(mType)

        // Limits the description to 200 characters and keeps tv_content_num in step with it.
        setMaxLengthForEditText(
            tv_content_num,
            et_content, 200
        )

        if (!mMomentId.isNullOrEmpty()) {
            cusActionBar.setTitleText(getString(R.string.base_report))
            et_content.hint = getString(R.string.im_report_content)
        }
    }

    override fun initEventAndData() {

        val layoutManager = GridLayoutManager(mActivity, 4)
        recyclerView.layoutManager = layoutManager

        adapter =
            object : CommonAdapter<BeanUpload>(
                mActivity,
                R.layout.item_complaint_img,
                mDatas
            ) {
                override fun convert(
                    holder: ViewHolder,
                    t: BeanUpload,
                    position: Int
                ) {
                    val ivImg = holder.getView<ImageView>(R.id.iv_img)
                    val ivClose = holder.getView<ImageView>(R.id.iv_close)

                    // An empty local marks the add cell: it shows the plus icon and hides the
                    // close button.
                    if (TextUtils.isEmpty(t.local)) {
                        ivImg.setImageResource(R.drawable.icon_rect_add)
                        ivImg.scaleType = ImageView.ScaleType.CENTER_INSIDE
                        ivClose.visibility = View.GONE
                    } else {
                        ImageLoader.with().url(t.local).asRounded(5).into(ivImg)
                        ivImg.scaleType = ImageView.ScaleType.CENTER_CROP
                        ivClose.visibility = View.VISIBLE
                    }

                    // Removing an image may leave no add cell, so makeAdapterChanged restores one.
                    ivClose.setOnClickListener {
                        mDatas.remove(t)
                        makeAdapterChanged()
                    }
                }
            }

        // Only the add cell opens the picker dialog; taps on real images do nothing.
        adapter.setOnItemClickListener { _, _, position ->
            if (TextUtils.isEmpty(mDatas[position].local)) {
                showSelectDialog()
            }
        }

        recyclerView.adapter = adapter
        makeAdapterChanged()

        // The empty-state layout is set here and shown only on success, as a confirmation page.
        mLoadViewHelper = LoadViewHelper(nestedScrollView)
        if (!mMomentId.isNullOrEmpty()) {
            mLoadViewHelper?.emptyVewRes = R.layout.view_report_suss
        } else {
            mLoadViewHelper?.emptyVewRes = R.layout.view_complaint_suss
        }
    }

    override fun initViewClick() {
        bt_submit.setOnClickListener {
            ProgressDialog.getInstance().setContent(getString(R.string.im_submitting)).showPro(mActivity)

            // With no entries, or a first entry whose local is null, the complaint goes out
            // without the upload step.
            val firstImg = mDatas.firstOrNull()?.local
            if (mDatas.isEmpty() || firstImg == null) {
                presenter.subComplaint(
                    mId,
                    value,
                    et_content.text.toString().trim(),
                    momentId = mMomentId
                )
            } else {
                // 先上传图片
                presenter.uploadImage(mDatas)
            }

        }
    }

    fun makeAdapterChanged() {
        // Appends an add cell when the list is empty, or when it has under nine entries and the
        // last one has a non-null local. With three images, the size is 3 and the last local is
        // set, so a fourth cell is added. With nine images, no cell is added.
        if (mDatas.isEmpty() || (mDatas.size < 9 && mDatas.lastOrNull()?.local != null)) {
            mDatas.add(
                BeanUpload()
            )
        }

        // Counts only entries with a non-empty local, so the add cell is never included.
        tv_img_num.text =
            "${mDatas.count { !TextUtils.isEmpty(it.local) }} ${getString(R.string.im_zhang)}"
        adapter.notifyDataSetChanged()
    }

    private fun showSelectDialog() {

        // The chosen item is matched by its label text, so the labels passed to setContent must
        // equal the strings compared below.
        CenterListDialog(true)
            .setContent(
                Pair(
                    getString(R.string.im_take_picture),
                    0
                ),
                Pair(
                    getString(R.string.im_select_from_album),
                    0
                )
            )
            .setItemListener {
                when (it) {
                    getString(R.string.im_take_picture) -> openCamera()
                    getString(R.string.im_select_from_album) -> openAlbum()
                }
            }
            .show(this)

    }

    /**
     *
     *  打开相册
     */
    fun openAlbum() {
        PermissionHelper.requestAlbumPermission {
            // The picker limit is nine minus the images already chosen; with four images, at most
            // five more can be picked.
            val pickerConfig = ImagePickerConfig(
                maxNum = 9 - mDatas.count { !TextUtils.isEmpty(it.local) },
                isGif = false,
                enableCompress = true,
                compressSavePath = SDCacheHelper.getInstance().complaintImagePath,
                openGallery = true
            )
            ImagePicker.pick(
                mActivity,
                pickerConfig
            )
        }
    }

    /**
     *
     * 打开相机
     */
    fun openCamera() {
        // Uses the same limit as openAlbum, with camera output and compression written to the
        // complaint image directory.
        PermissionHelper.requestImageCameraPermission {

            val pickerConfig = ImagePickerConfig(
                maxNum = 9 - mDatas.count { !TextUtils.isEmpty(it.local) },
                isCamera = false,
                isGif = false,
                outputCameraPath = SDCacheHelper.getInstance().complaintImagePath,
                enableCompress = true,
                compressSavePath = SDCacheHelper.getInstance().complaintImagePath,
                openGallery = false
            )
            ImagePicker.pick(mActivity, pickerConfig)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled or failed picks leave the list as it was.
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                PictureConfig.CHOOSE_REQUEST -> {
                    // 图片选择
                    val selectList = PictureSelector.obtainMultipleResult(data)
                    // 删除非法的数据
                    mDatas.removeAll {
                        // Add cells are dropped before appending, so the new images stay
                        // contiguous and a single add cell is restored at the end.
                        TextUtils.isEmpty(it.local)
                    }
                    for (media in selectList) {
                        // Only compressed results are added, using the compressed path as the
                        // local file and its hash code as the id.
                        if (media.isCompressed) {
                            mDatas.add(
                                BeanUpload(media.compressPath.hashCode().toLong(), media.compressPath)
                            )
                        }
                    }
                    makeAdapterChanged()
                }
            }
        }
    }

    // Clears the picker's image cache and the complaint image directory when the screen is
    // destroyed, so picked and compressed files do not outlive it.
    override fun onDestroy() {
        PictureFileUtils.deleteCacheDirFile(this, PictureMimeType.ofImage())
        FileUtils.deleteFilesInDir(SDCacheHelper.getInstance().complaintImagePath)
        super.onDestroy()
    }
}
