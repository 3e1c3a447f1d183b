/*
 * Builds the anti-fraud complaint form: it marks four titles as required, collects a complaint
 * type, a user id, a reason, contact text and up to four images, and enables the commit button
 * only when the required inputs are filled. Images live in the shared list mImages, which the grid
 * adapter reads directly. While fewer than four images are present, a trailing placeholder entry
 * acts as the "+" cell. Picked images come back through onActivityResult, replace the placeholder,
 * and then makeAdapterChanged restores the placeholder and refreshes the grid and button. Camera
 * output and compressed files go to one complaint cache directory, which onDestroy empties along
 * with the picker's own image cache.
 */
package com.jallalia.module.im.ui.complaint

import com.alibaba.android.arouter.facade.annotation.Route
import android.app.Activity
import android.content.Intent
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import androidx.activity.viewModels
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatTextView
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.ColorUtils
import com.blankj.utilcode.util.SpanUtils
import com.jallalia.lib.base.BaseActivity
import com.jallalia.lib.extend.setOnDebouncedClickListener
import com.jallalia.lib.extend.setOnItemClickListener
import com.jallalia.lib.extend.show
import com.jallalia.lib.framework.widget.adapter.CommonAdapter
import com.jallalia.lib.utlis.PermissionHelper
import com.jallalia.lib.utlis.cache.SDCacheHelper
import com.jallalia.lib.widget.dialog.CenterListDialog
import com.jallalia.module.im.R
import com.jallalia.module.setting.bean.BeanUpload
import com.jallalia.utlis.FileUtils
import com.jallalia.utlis.extend.string
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureConfig
import com.luck.picture.lib.config.PictureMimeType
import com.luck.picture.lib.imagepicker.ImagePicker
import com.luck.picture.lib.imagepicker.ImagePickerConfig
import com.luck.picture.lib.tools.PictureFileUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * description: 反诈举报页面
 */
@Route(path = "/im/ANTI_FRAUD_COMPLAINT")
class AntiFraudComplaintsActivity : BaseActivity() {

    companion object {
        /**
         * Caps the number of real images, which sets both how many the picker may return and when
         * the placeholder cell is no longer appended.
         */
        private const val MAX_IMAGES = 4

        /**
         * Starts the page through ActivityUtils with no extras.
         */
        fun go() {
            ActivityUtils.startActivity(AntiFraudComplaintsActivity::class.java)
        }
    }

    private val mViewModel: AntiFraudComplaintsViewModel by viewModels()
    private val mIdFilter: IdFilter = IdFilter()
    /**
     * Null means no complaint type is chosen. The commit handler returns early and
     * refreshButtonStatus keeps the button disabled while it is null.
     */
    var mAntiFraudType: AntiFraudType? = null

    /**
     * Shared with the grid adapter, so every change must be followed by makeAdapterChanged or a
     * notify call. It holds real images plus at most one trailing placeholder.
     */
    val mImages = mutableListOf<BeanUpload>()
    private lateinit var adapter: CommonAdapter<BeanUpload>

    override fun getContentViewId() = R.layout.activity_anti_fraud_complaints

    override fun initUI() {
        super.initUI()
        // Each required-field title gets a red asterisk prefix followed by its label text.
        SpanUtils.with(findViewById(R.id.tv_complaint_type_title))
            .append("*")
            .setForegroundColor(ColorUtils.getColor(R.color.red_fb5858))
            .append(string(R.string.anti_fraud_complaints_type_title))
            .create()

        SpanUtils.with(findViewById(R.id.tv_complaint_reason))
            .append("*")
            .setForegroundColor(ColorUtils.getColor(R.color.red_fb5858))
            .append(string(R.string.anti_fraud_complaints_reason_title))
            .create()

        SpanUtils.with(findViewById(R.id.tv_complaint_images_title))
            .append("*")
            .setForegroundColor(ColorUtils.getColor(R.color.red_fb5858))
            .append(string(R.string.anti_fraud_complaints_images_title))
            .create()

        SpanUtils.with(findViewById(R.id.tv_contact_title))
            .append("*")
            .setForegroundColor(ColorUtils.getColor(R.color.red_fb5858))
            .append(string(R.string.anti_fraud_complaints_contact_title))
            .create()

        findViewById<AppCompatTextView>(R.id.tv_complaint_type).setOnDebouncedClickListener {
            // Launched in lifecycleScope so the work is cancelled if the activity is destroyed.
            lifecycleScope.launch(Dispatchers.Main) {
                loadAntiFraudPage(mActivity)
            }
        }

        findViewById<RecyclerView>(R.id.rv_complaint_images)
            .layoutManager = GridLayoutManager(mActivity, 3)
        ComplaintImageAdapter(
            this,
            mActivity,
            R.layout.item_complaint_img,
            mImages
        )
            .also { adapter = it }
            .setOnItemClickListener { _, _, position ->
                //如果当前点击的是+按钮
                if (TextUtils.isEmpty(mImages[position].local)) {
                    showSelectDialog()
                }
            }

        findViewById<RecyclerView>(R.id.rv_complaint_images)
            .adapter = adapter

        // Must run after adapter is assigned, because it calls adapter.notifyDataSetChanged. On
        // first load it adds the initial placeholder, since mImages starts empty.
        makeAdapterChanged()

        findViewById<AppCompatEditText>(R.id.et_complaint_user_id).apply {
            // The id field and the contact field share one IdFilter instance.
            filters = arrayOf(mIdFilter)
            addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(
                    s: CharSequence?,
                    start: Int,
                    count: Int,
                    after: Int
                ) {
                    //nothing
                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                    val str: String = this@apply.text.toString()
                    // Truncates to 25 characters. setText fires onTextChanged again, but the
                    // length is then exactly 25, so the recursion stops after one pass.
                    if (str.length > 25) {
                        val sub = str.subSequence(0, 25)
                        this@apply.setText(sub)
                        this@apply.setSelection(sub.length)
                    }
                    refreshButtonStatus()
                }

                override fun afterTextChanged(s: Editable?) {
                    //nothing
                }
            })
        }

        findViewById<AppCompatEditText>(R.id.et_complaint_reason).apply {
            addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(
                    s: CharSequence?,
                    start: Int,
                    count: Int,
                    after: Int
                ) {
                    //nothing
                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                    // Shows the current reason length, for example "37/200"; no cap is applied to
                    // this field here.
                    this@AntiFraudComplaintsActivity.findViewById<AppCompatTextView>(
                        R.id.tv_reason_word_count
                    )
                        .text = "${s?.length ?: 0}/200"
                    refreshButtonStatus()
                }

                override fun afterTextChanged(s: Editable?) {
                    //nothing
                }
            })
        }


        findViewById<AppCompatEditText>(R.id.et_contact).apply {
            filters = arrayOf(mIdFilter)
            addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(
                    s: CharSequence?,
                    start: Int,
                    count: Int,
                    after: Int
                ) {
                    //nothing
                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                    // Same 25-character truncation as the user id field.
                    val str: String = this@apply.text.toString()
                    if (str.length > 25) {
                        val sub = str.subSequence(0, 25)
                        this@apply.setText(sub)
                        this@apply.setSelection(sub.length)
                    }
                    refreshButtonStatus()
                }

                override fun afterTextChanged(s: Editable?) {
                    //nothing
                }
            })
        }

        findViewById<AppCompatTextView>(R.id.tv_commit).setOnClickListener {
            val userId =
                findViewById<AppCompatEditText>(R.id.et_complaint_user_id).text.toString().trim()
            val reason = findViewById<AppCompatEditText>(R.id.et_complaint_reason)
                .text
                .toString()
                .trim()
            val contact = findViewById<AppCompatEditText>(R.id.et_contact).text.toString().trim()
            // Silently ignores taps while no type is chosen. Integer.parseInt throws
            // NumberFormatException unless t is a decimal integer string.
            val t = mAntiFraudType?.t ?: return@setOnClickListener
            val type = Integer.parseInt(t)
            lifecycleScope.launch {
                submitComplaint(this@AntiFraudComplaintsActivity, type, userId, reason, contact)
            }
        }
    }

    override fun initEventAndData() {
        lifecycleScope.launch {
            mViewModel.getAntiFraudTypes()
        }
    }

    /**
     * The user id is not required. The button needs a chosen type, a non-blank reason, non-blank
     * contact text and at least one image.
     */
    fun refreshButtonStatus() {
        val itemSelected = mAntiFraudType != null
        val hasReason = findViewById<AppCompatEditText>(R.id.et_complaint_reason)
            .text
            .toString()
            .trim()
            .isNotEmpty()
        val hasContact = findViewById<AppCompatEditText>(R.id.et_contact)
            .text
            .toString()
            .trim()
            .isNotEmpty()
        // Size above one means at least one real image: a placeholder alone gives size 1, one
        // image plus placeholder gives 2, and four images with no placeholder gives 4.
        val isAddImage = mImages.size > 1
        findViewById<AppCompatTextView>(R.id.tv_commit).isEnabled =
            itemSelected && hasReason && hasContact && isAddImage
    }

    fun makeAdapterChanged() {
        // Appends a placeholder when the list is empty, or when it has fewer than four entries and
        // the last one has a non-null local. For example, three images make size 3, so a
        // placeholder is added. Four images get none, and an existing trailing placeholder is not
        // duplicated.
        if (mImages.isEmpty() ||
            (mImages.size < MAX_IMAGES && mImages.lastOrNull()?.local != null)
        ) {
            mImages.add(BeanUpload())
        }
        adapter.notifyDataSetChanged()
        refreshButtonStatus()
    }

    private fun requestStorage(): Boolean {
        return PermissionHelper.requestAlbumPermission()
    }

    /**
     * 弹出拍照/相册的选择弹窗
     */
    private fun showSelectDialog() {
        // The clicked label is matched against the same resource strings, so the two labels must
        // differ for the branches to stay distinct.
        CenterListDialog(true)
            .setContent(
                getString(R.string.im_take_picture) to 0,
                getString(R.string.im_select_from_album) to 0
            )
            .setItemListener {
                when (it) {
                    getString(R.string.im_take_picture) -> {
                        openCamera()
                    }

                    getString(R.string.im_select_from_album) -> {
                        openAlbum()
                    }
                }
            }.show(this)
    }

    private fun openAlbum() {
        PermissionHelper.requestAlbumPermission {
            // Only entries with a non-empty local count. For example, with one image the picker
            // may return up to 4 − 1 = 3 more.
            val selected: Int = mImages.count { !TextUtils.isEmpty(it.local) }
            val maxSelectNum: Int = MAX_IMAGES - selected
            ImagePicker.pick(
                mActivity,
                ImagePickerConfig(
                    maxNum = maxSelectNum,
                    enableCompress = true,
                    compressSavePath = SDCacheHelper.getInstance().complaintImagePath
                )
            )
        }
    }

    private fun openCamera() {
        PermissionHelper.requestImageCameraPermission {
            val selected: Int = mImages.count { !TextUtils.isEmpty(it.local) }
            val maxSelectNum: Int = MAX_IMAGES - selected
            // Uses the same remaining-slot count as openAlbum. Both camera output and compressed
            // copies are written to the complaint cache directory that onDestroy clears.
            ImagePicker.pick(
                mActivity,
                ImagePickerConfig(
                    maxNum = maxSelectNum,
                    isCamera = false,
                    openGallery = false,
                    enableCompress = true,
                    compressSavePath = SDCacheHelper.getInstance().complaintImagePath,
                    outputCameraPath = SDCacheHelper.getInstance().complaintImagePath
                )
            )
        }
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only successful results for PictureConfig.CHOOSE_REQUEST are handled; cancelled picks
        // leave the list untouched.
        if (resultCode == Activity.RESULT_OK && requestCode == PictureConfig.CHOOSE_REQUEST) {
            val list = PictureSelector.obtainMultipleResult(data)
            //先删除当前补位的对象;
            mImages.removeAll { it.local == null }
            for (media in list) {
                // Uncompressed results are dropped, so each stored path points into the compress
                // save path. The id is derived from the path's hashCode.
                if (media.isCompressed) {
                    //必须是压缩的，保存到项目的缓存中，用完统一删除
                    mImages.add(
                        BeanUpload(
                            media.compressPath.hashCode().toLong(),
                            media.compressPath
                        )
                    )
                }
            }

            // Re-adds the placeholder if slots remain, then refreshes the grid and the commit
            // button.
            makeAdapterChanged()
        }
    }

    override fun onDestroy() {
        // Both caches are cleared before super.onDestroy, which removes the image files the
        // complaint referenced.
        PictureFileUtils.deleteCacheDirFile(this, PictureMimeType.ofImage())
        FileUtils.deleteFilesInDir(SDCacheHelper.getInstance().complaintImagePath)
        super.onDestroy()
    }

    override fun getSizeInDp(): Float = 375F

}
