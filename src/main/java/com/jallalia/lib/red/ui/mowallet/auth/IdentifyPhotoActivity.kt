/*
 * Lets the user photograph or pick the front and back images of an identity card, previews them,
 * and then uploads both and submits the resulting URLs to the server. Tapping an image slot
 * records which side is being chosen in mIsFront and opens a camera/album choice dialog; the
 * picker result comes back through onActivityResult, which fills the matching path and preview.
 * The next button requires both paths, then updateIcon uploads the two files concurrently. If both
 * uploads succeed it calls cardImageUpload with the two URLs, and on success saves them to the
 * wallet info, deletes the local files and closes the page.
 */
package com.jallalia.lib.red.ui.mowallet.auth

import android.content.Intent
import android.widget.Toast
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatImageView
import com.jallalia.lib.api.arouter.AroProviderApi
import com.jallalia.lib.base.BaseActivity
import com.jallalia.lib.extend.setOnDebouncedClickListener
import com.jallalia.lib.extend.show
import com.jallalia.lib.extend.visible
import com.jallalia.lib.framework.extend.mLaunchJob
import com.jallalia.lib.imageload.ImageLoader
import com.jallalia.lib.red.R
import com.jallalia.lib.red.http.RedSocketApi
import com.jallalia.lib.red.utils.JrWalletInfoUtils
import com.jallalia.lib.upload.UpLoadClient
import com.jallalia.lib.utlis.PermissionHelper
import com.jallalia.lib.widget.CusAppActionLayout
import com.jallalia.lib.widget.dialog.CenterListDialog
import com.jallalia.lib.widget.dialog.ProgressDialog
import com.jallalia.utlis.DensityUtil
import com.jallalia.utlis.FileUtils
import com.jallalia.utlis.ToastUtil
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.imagepicker.ImagePicker
import com.luck.picture.lib.imagepicker.ImagePickerConfig
import com.tencent.mars.xlog.Mloger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.delay
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import kotlin.coroutines.resume

/**
 * 身份证 上传页面
 */
class IdentifyPhotoActivity : BaseActivity() {

    /**
     * Set by whichever image view was tapped before the picker opens; onActivityResult reads it
     * later to decide which slot the returned image fills.
     */
    private var mIsFront = false

    /**
     * Reset at the start of each upload round so that when both uploads fail, the network error
     * toast is shown once rather than twice.
     */
    private var mIsToast = false

    /**
     * An empty path means that side has not been chosen yet; these are filled only with the
     * picker's compressed output path.
     */
    private var mFrontPath = ""
    private var mBackPath = ""


    override fun getContentViewId(): Int = R.layout.activity_identify_photo

    override fun initEventAndData() {
    }

    override fun initUI() {
        super.initUI()
        // Keeps the subtitle's transparency in step with the alpha value the action layout
        // reports.
        findViewById<CusAppActionLayout>(R.id.cusActionLayout).setAlphaListener {
            findViewById<CusAppActionLayout>(R.id.cusActionLayout).subtitle.alpha = it
        }
        findViewById<CusAppActionLayout>(R.id.cusActionLayout).subtitle.visible()
        findViewById<CusAppActionLayout>(R.id.cusActionLayout).subtitle.text =
            "为了保护您的资金安全，且根据国家政策法规要求需上传本人身份证照片"

        findViewById<AppCompatImageView>(R.id.iv_identity_front).setOnDebouncedClickListener {
            mIsFront = true
            showSelectImg()
        }
        findViewById<AppCompatImageView>(R.id.iv_identity_back).setOnDebouncedClickListener {
            mIsFront = false
            showSelectImg()
        }
        findViewById<AppCompatButton>(R.id.btn_next).setOnDebouncedClickListener {
            // Both sides must be chosen before any upload starts; otherwise only a prompt toast is
            // shown.
            if ((mFrontPath.isNotEmpty() && mBackPath.isNotEmpty())) {
                updateIcon()
            } else {
                Toast.makeText(this, "请上传身份证人像面/国徽面照片", Toast.LENGTH_SHORT).show()
            }
        }
    }


    private fun showSelectImg() {
        CenterListDialog(true)
            .setTitle("选项")
            .setContent(
                *arrayListOf<Pair<String, Int>>(
                    Pair<String, Int>("拍照", 0),
                    Pair<String, Int>("从手机相册选择", 0)
                ).toTypedArray()
            )
            .setItemListener {
                // The choice is dispatched by comparing the tapped label text, so these strings
                // must match the labels passed to setContent exactly.
                if (it == "拍照") {
                    openCamera()
                } else if (it == "从手机相册选择") {
                    openAlbum()
                }
            }
            .show(mActivity)
    }

    private fun openCamera() {
        val callApi = AroProviderApi.getCallApi()
        // The camera is only opened when the call service is present and no call is running
        if (callApi == null || callApi.isRtcCallIng()) {
            return
        }
        // The picker returns at most one edited, compressed image through onActivityResult. The
        // aspect values come from 300dp and 200dp, so on a density-2 screen they are 600 and 400,
        // a 3:2 ratio.
        PermissionHelper.requestImageCameraPermission {
            ImagePicker.pick(
                mActivity,
                ImagePickerConfig(
                    maxNum = 1,
                    isCamera = true,
                    enablePreview = false,
                    enableEdit = true,
                    enableCompress = true,
                    isGif = true,
                    pickVideo = false,
                    isOriginalControl = false,

                    cropWidth = 311,
                    cropHeight = 197,

                    aspectRatioX = DensityUtil.dp2px(mActivity, 300),
                    aspectRatioY = DensityUtil.dp2px(mActivity, 200)
                )
            )
        }
    }

    private fun openAlbum() {
        // Same picker settings as the camera path except enablePreview is left unset, and only
        // album permission is requested first.
        PermissionHelper.requestAlbumPermission {
            ImagePicker.pick(
                mActivity,
                ImagePickerConfig(
                    maxNum = 1,
                    isCamera = true,
                    enableEdit = true,
                    enableCompress = true,
                    isGif = true,
                    pickVideo = false,
                    isOriginalControl = false,

                    cropWidth = 311,
                    cropHeight = 197,

                    aspectRatioX = DensityUtil.dp2px(mActivity, 300),
                    aspectRatioY = DensityUtil.dp2px(mActivity, 200)
                )
            )
        }
    }


    private fun updateIcon() {
        mIsToast = false
        ProgressDialog.getInstance().show(mActivity)
        // Runs off the main thread; the progress dialog shown above must be dismissed on every
        // path below.
        Dispatchers.IO.mLaunchJob {
            // Both uploads start together in the same job and run concurrently; each resolves to
            // an empty string instead of throwing when it fails.
            val frontUpload = async {
                uploadImage(
                    mFrontPath
                )
            }
            val backUpload = async {
                uploadImage(
                    mBackPath
                )
            }
            val frontUrl = frontUpload.await()
            val backUrl = backUpload.await()
            Mloger.d("result1:$frontUrl  result2:$backUrl")
            // Any empty URL means an upload failed, so nothing is submitted to the server.
            if (frontUrl.isNotEmpty() && backUrl.isNotEmpty()) {
                RedSocketApi.cardImageUpload(frontUrl, backUrl).setOnFail { _, errMsg, _ ->
                    Dispatchers.Main.mLaunchJob {
                        ToastUtil.showShort(errMsg)
                        delay(300)
                        ProgressDialog.getInstance().dismiss()
                    }
                }.setOnSuss { _, _ ->
                    FileUtils.deleteFile(mFrontPath)
                    FileUtils.deleteFile(mBackPath)
                    JrWalletInfoUtils.getInstance().setCardFront(frontUrl)
                    JrWalletInfoUtils.getInstance().setCardBack(backUrl)

                    ProgressDialog.getInstance().dismiss()
                    Toast.makeText(this@IdentifyPhotoActivity,"上传成功",Toast.LENGTH_SHORT).show()
                    mActivity.finish()
                }
            } else {
                // The failure toast has already come from uploadImage, so only the progress dialog
                // is dismissed here.
                delay(300)
                withContext(Dispatchers.Main) {
                    ProgressDialog.getInstance().dismiss()
                }
            }
        }

    }


    /**
     * Suspends until the upload client calls back and resumes with the result URL, or with an
     * empty string on failure. The remote name is the MD5 of the file contents under card/, so the
     * same image always maps to the same name.
     */
    private suspend fun uploadImage(compressPath: String): String = suspendCancellableCoroutine {
        val name = "card/${FileUtils.getFileMD5ToString(compressPath)}.jpg"
        UpLoadClient.with()
            .asChatImg()
            .name(name)
            .path(compressPath)
            .suss(sussBack = { result -> it.resume(result.url) }).fail { _ ->
                it.resume("")
                Dispatchers.Main.mLaunchJob {
                    if (!mIsToast) {
                        Toast.makeText(this@IdentifyPhotoActivity, "网络异常，请重试", Toast.LENGTH_SHORT).show()
                        mIsToast = true
                    }
                }
            }
            .start()
    }

    /**
     * Only successful results are handled; for the album request code, each compressed item is
     * assigned to the side given by mIsFront. With maxNum set to 1 this is a single image.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == RESULT_OK) {
            when (requestCode) {
                //相册图片选择返回
                188 -> {
                    val selectList = PictureSelector.obtainMultipleResult(data)
                    for (media in selectList) {
                        // Items without a compressed output are skipped, leaving that side's path
                        // unchanged.
                        if (media.isCompressed) {
                            if (mIsFront) {
                                mFrontPath = media.compressPath
                                ImageLoader.loadAvatar(
                                    media.compressPath,
                                    findViewById(R.id.iv_identity_front), 24
                                )
                            } else {
                                mBackPath = media.compressPath
                                ImageLoader.loadAvatar(
                                    media.compressPath,
                                    findViewById(R.id.iv_identity_back), 24
                                )
                            }
                        }
                    }
                }
            }
        }
    }


}
