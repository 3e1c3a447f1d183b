/*
 * Lets the user view and replace their avatar: the current icon is loaded from the cached user
 * info, the action bar's extra button opens a choice between camera and album, and the picked
 * image is cropped square, compressed, uploaded, and then saved to the profile through
 * PersonalPresenter. A progress dialog covers both the upload and the profile update. It is closed
 * here if the upload fails, or by renderUserSuss or renderUserFail once the presenter reports how
 * the update went. The local compressed file is deleted after the upload whether it succeeds or
 * fails.
 */
package com.jallalia.module.user.ui

import com.alibaba.android.arouter.facade.annotation.Route
import android.app.Activity
import android.content.Intent
import androidx.core.content.ContextCompat
import com.jallalia.lib.api.arouter.AroProviderApi
import com.jallalia.lib.base.BaseMVPActivity
import com.jallalia.lib.extend.show
import com.jallalia.lib.framework.presenter.factory.RequiresPresenter
import com.jallalia.lib.imageload.ImageLoader
import com.jallalia.lib.upload.UpLoadClient
import com.jallalia.lib.utlis.LogUtil
import com.jallalia.lib.utlis.PermissionHelper
import com.jallalia.lib.utlis.UserInfoUtils
import com.jallalia.lib.widget.dialog.CenterListDialog
import com.jallalia.lib.widget.dialog.ProgressDialog
import com.jallalia.module.setting.presenter.PersonalContract
import com.jallalia.module.setting.presenter.PersonalPresenter
import com.jallalia.module.user.R
import com.jallalia.utlis.DensityUtil
import com.jallalia.utlis.FileUtils
import com.jallalia.utlis.ToastUtil
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureConfig
import com.luck.picture.lib.imagepicker.ImagePicker
import com.luck.picture.lib.imagepicker.ImagePickerConfig
import kotlinx.android.synthetic.main.activity_avatar.*
import org.jetbrains.anko.backgroundColor

@Route(path = "/user/user_avatar")
@RequiresPresenter(PersonalPresenter::class)
class AvatarActivity : BaseMVPActivity<PersonalPresenter>(), PersonalContract.View {
    override fun initViewClick() {
        cusActionBar.backgroundColor = ContextCompat.getColor(mActivity, R.color.black)
        cusActionBar.more.setOnClickListener {
            showSelectImg()
        }
    }

    override fun initEventAndData() {
        // userInfo may be null, so icon can be null; it is handed to ImageLoader unchanged.
        val icon = UserInfoUtils.getInstance().userInfo?.userIcon
        ImageLoader.loadAvatar(icon, iv_icon, 0)
    }

    override fun getContentViewId(): Int {
        return R.layout.activity_avatar
    }

    /**
     * 选择图片
     */
    private fun showSelectImg() {
        // The chosen option is matched back by its displayed text, so the when branches below must
        // use the same string resources as setContent.
        CenterListDialog(true).setTitle(getString(R.string.user_option))
            .setContent(
                getString(R.string.user_photograph) to 0,
                getString(R.string.user_select_from_album) to 0
            ).setItemListener {
                when (it) {
                    getString(R.string.user_photograph) -> openCamera()
                    getString(R.string.user_select_from_album) -> openAlbum()
                }
            }.show(mActivity)
    }


    private fun openAlbum() {
        PermissionHelper.requestAlbumPermission(getString(R.string.user_request_edit_avatar_permission_tips)) {
            // Runs only after the album permission is granted; the picker crops to a 1:1 frame of
            // 150dp by 150dp converted to pixels and compresses the result, which onActivityResult
            // relies on through isCompressed.
            ImagePicker.pick(
                mActivity,
                ImagePickerConfig(
                    pickVideo = false,
                    enableCrop = true,
                    enableCompress = true,
                    showCropFrame = false,
                    showCropGrid = true,
                    cropWidth = DensityUtil.dp2px(mActivity, 150),
                    cropHeight = DensityUtil.dp2px(mActivity, 150),
                    aspectRatioX = 1,
                    aspectRatioY = 1
                )
            )
        }
    }

    /**
     * 拍照
     */
    private fun openCamera() {
        // Only allowed while a call provider exists and no RTC call is running
        if (AroProviderApi.getCallApi()?.isRtcCallIng() != false) return
        // Uses the same crop and compress settings as openAlbum and differs only by openGallery =
        // false.
        PermissionHelper.requestImageCameraPermission(getString(R.string.user_request_edit_avatar_permission_tips)) {
            ImagePicker.pick(
                mActivity,
                ImagePickerConfig(
                    pickVideo = false,
                    openGallery = false,
                    enableCrop = true,
                    enableCompress = true,
                    showCropFrame = false,
                    showCropGrid = true,
                    cropWidth = DensityUtil.dp2px(mActivity, 150),
                    cropHeight = DensityUtil.dp2px(mActivity, 150),
                    aspectRatioX = 1,
                    aspectRatioY = 1
                )
            )
        }
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled pickers and results for other request codes fall through without touching the
        // avatar.
        if (resultCode == Activity.RESULT_OK && requestCode == PictureConfig.CHOOSE_REQUEST) {
            val list = PictureSelector.obtainMultipleResult(data)
            list.forEach {
                // Items that were not compressed are skipped entirely, with no preview and no
                // upload; each compressed item is previewed and uploaded on its own.
                if (it.isCompressed) {
                    ImageLoader.loadAvatar(it.compressPath, iv_icon, 5)
                    LogUtil.e(it.compressPath)
                    updateIcon(it.compressPath)
                }
            }
        }
    }

    /**
     * 更新图像
     */
    private fun updateIcon(compressPath: String) {
        // Shown before the upload starts and kept up through the presenter call on success; it is
        // dismissed in the fail branch or in the render callbacks.
        ProgressDialog.getInstance().show(mActivity)
        // The remote name is the file's MD5 under usericon/, e.g. usericon/<md5>.jpg, so identical
        // image bytes always map to the same name.
        val s = "${"usericon/"}${FileUtils.getFileMD5ToString(compressPath)}.jpg"
        UpLoadClient.with().asAvatar()
            .name(s)
            .path(compressPath)
            .suss {
                // Only the returned URL is stored in the profile, and the local file is deleted
                // right after the request is issued rather than after it completes.
                presenter.modifyPersonal(usericon = it.url)
                FileUtils.deleteFile(compressPath)
            }.fail {
                ToastUtil.showShort(R.string.user_upload_failed)
                FileUtils.deleteFile(compressPath)
                ProgressDialog.getInstance().dismiss()
            }.start()
    }

    override fun renderUserSuss() {
        ToastUtil.showShort(R.string.user_modification_success)
        ProgressDialog.getInstance().dismiss()
    }

    override fun renderUserFail(s: String) {
        ToastUtil.showShort(s)
        ProgressDialog.getInstance().dismiss()
    }
}
