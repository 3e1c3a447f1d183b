/*
 * Shows a group's icon and lets only the group owner replace it with a new image. The new image is
 * picked from the camera or album, cropped to a square and compressed, then uploaded. The upload's
 * URL is saved to the group on the server, and a system chat message about the change is posted.
 * The path runs from the picker result to updateIcon, then modifyGroupAvatar, then
 * saveGroupIconRecord, with one progress dialog shown across the whole chain. mData must come from
 * the launching intent, because every later step reads the group from it.
 */
package com.jallalia.module.im.ui.group

import android.app.Activity
import android.content.Intent
import com.jallalia.im.basic.bean.IMBeanGroup
import com.jallalia.lib.base.BaseActivity
import com.jallalia.lib.extend.getExtraData
import com.jallalia.lib.extend.setExtConvertListener
import com.jallalia.lib.extend.show
import com.jallalia.lib.framework.extend.mLaunch
import com.jallalia.lib.framework.extend.mMain
import com.jallalia.lib.im.http.GroupSocketApi
import com.jallalia.lib.imageload.ImageLoader
import com.jallalia.lib.upload.UpLoadClient
import com.jallalia.lib.utlis.EventBusUtils
import com.jallalia.lib.utlis.PermissionHelper
import com.jallalia.lib.utlis.UserInfoUtils
import com.jallalia.lib.utlis.cache.SDCacheHelper
import com.jallalia.lib.widget.dialog.NiceDialog
import com.jallalia.lib.widget.dialog.ProgressDialog
import com.jallalia.module.im.R
import com.jallalia.module.im.model.SystemMessageFactory
import com.jallalia.module.im.ui.chat.ChatSendMsg
import com.jallalia.utlis.DensityUtil
import com.jallalia.utlis.FileUtils
import com.jallalia.utlis.ToastUtil
import com.jallalia.utlis.Utils
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureConfig
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.imagepicker.ImagePicker
import com.luck.picture.lib.imagepicker.ImagePickerConfig
import com.tencent.mars.xlog.Mloger
import kotlinx.android.synthetic.main.activity_avatar.*

class GroupIconActivity : BaseActivity() {

    // The group being edited, read once from the intent extras in initUI.
    private var mData: IMBeanGroup? = null

    override fun getContentViewId(): Int {     return R.layout.activity_avatar  }

    override fun initUI() {
        // The safe cast leaves mData null when the extra is missing or has another type, and
        // initEventAndData then closes the screen.
        mData = intent.getExtraData() as? IMBeanGroup
    }

    override fun initEventAndData() {
        if (null == mData) { finish(); return }
        this.cusActionBar.setBackText("")
        this.cusActionBar.setTitleText(getString(R.string.im_group_icon))
        ImageLoader.with(this.mActivity)
            .url(mData?.groupicon)
            .placeHolder(R.drawable.default_group_head)
            .into(this.iv_icon)

        // The edit button shows only when the group's owner id equals the signed-in user's id.
        this.cusActionBar.setMoreVisibility(mData?.owner == UserInfoUtils.getInstance()?.getUserId())
    }

    override fun initViewClick() {
        this.cusActionBar.more.setOnClickListener { showSelectImg() }

    }

    // Opens a bottom sheet with camera, album and cancel options, and each option closes the
    // sheet.
    private fun  showSelectImg() {
        NiceDialog.init().setLayoutId(R.layout.dialog_select_avatar).setExtConvertListener { holder, dialog ->
            holder.setLayoutParentRadius(R.id.qmui_ll, 16)
            holder.setOnClickListener(R.id.tv_camera) { openCamera(); dialog.dismiss() }
            holder.setOnClickListener(R.id.tv_album) { openAlbum(); dialog.dismiss() }
            holder.setOnClickListener(R.id.tv_cancel) { dialog.dismiss() }
        }.setShowBottom(true).show(mActivity)
    }

    // Asks for album permission first, then picks one image with a 1:1 crop at 200dp by 200dp and
    // compresses it into the cache image folder.
    private fun openAlbum() {
        PermissionHelper.requestAlbumPermission {
            // 进入相册 以下是例子：用不到的api可以不写
            ImagePicker
                .pick(
                    mActivity, ImagePickerConfig(
                        maxNum = 1,
                        enableCrop = true,
                        enableCompress = true,
                        cropWidth = DensityUtil.dp2px(mActivity, 200),
                        cropHeight = DensityUtil.dp2px(mActivity, 200),
                        aspectRatioX = 1,
                        aspectRatioY = 1,
                        compressSavePath = SDCacheHelper.getInstance().imagePath,
                        isOriginalControl = false
                    )
                )
        }

    }

    // Same crop and compress settings as openAlbum, but openGallery = false takes the photo with
    // the camera instead.
    private fun openCamera() {
        PermissionHelper.requestImageCameraPermission {
            // 打开相机，以下是例子：用不到的api可以不写
            ImagePicker
                .pick(
                    mActivity, ImagePickerConfig(
                        openGallery = false,
                        enableCrop = true,
                        enableCompress = true,
                        cropWidth = DensityUtil.dp2px(mActivity, 200),
                        cropHeight = DensityUtil.dp2px(mActivity, 200),
                        aspectRatioX = 1,
                        aspectRatioY = 1,
                        compressSavePath = SDCacheHelper.getInstance().imagePath
                    )
                )
        }

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // 188: picture selector request code
        if (resultCode == Activity.RESULT_OK && requestCode == PictureConfig.CHOOSE_REQUEST) {
            // Every selected item that was compressed gets a preview and its own upload, and items
            // without a compressed file are skipped.
            val selectList: List<LocalMedia> = PictureSelector.obtainMultipleResult(data)
            selectList.forEach { media ->
                if (media.isCompressed) {
                    ImageLoader.loadAvatar(media.compressPath, iv_icon, 5)
                    Mloger.e(media.compressPath)
                    updateIcon(media.compressPath)
                }
            }
        }
    }


    private fun updateIcon(compressPath: String) {
        // This progress dialog is dismissed when the upload fails or in the callbacks of
        // modifyGroupAvatar.
        ProgressDialog.getInstance().show(mActivity)
        // Names the remote file by the MD5 of its content, so the same image always gets the same
        // name, for example OSS_GROUP_ICON + "/" + md5 + ".jpg".
        val ossPath= SDCacheHelper.OSS_GROUP_ICON + "/" + FileUtils.getFileMD5ToString(compressPath) + ".jpg"

        UpLoadClient.with().asGroupAvatar()
            .name(ossPath)
            .path(compressPath).suss {
                // Upload callbacks switch to the main thread before touching images and dialogs.
                mMain.mLaunch {
                    ImageLoader.with(this@GroupIconActivity.mActivity).url(it.url).preload()
                    // 圆表图裁剪压缩
                    ImageLoader.with(this@GroupIconActivity.mActivity).url(it.url)
                        .zoomSize(150).zoom(true).preload()

                    // Runs after the full-size and 150-size zoomed copies of the new URL are
                    // queued for preload, so the new icon can load from the cache.
                    modifyGroupAvatar(it.url!!)
                }
            }.fail {
                mMain.mLaunch {
                    ProgressDialog.getInstance().dismiss()
                    Mloger.e(it!!)
                    ToastUtil.showShort(Utils.getContext().getString(R.string.im_upload_fail))
                }
            }.start()
    }

    private fun modifyGroupAvatar(url: String) {
        // Saves the uploaded URL as the group's head image, and either callback closes the
        // progress dialog opened in updateIcon.
        GroupSocketApi.setGroupHead(mData?.id!!, url).setOnFail { protocol, res, data ->
            ProgressDialog.getInstance().dismiss()
            ToastUtil.showLong(res)
        }.setOnSuss { protocol, res ->
            ToastUtil.showShort(Utils.getContext().getString(R.string.im_change_succ))
            // The change message is posted only after the server confirms the update.
            saveGroupIconRecord(url)
            ProgressDialog.getInstance().dismiss()
        }
    }

    private fun saveGroupIconRecord(url: String) {
        // Builds a group-icon system message for the new URL and posts it on the event bus as a
        // ChatSendMsg for the chat side to send.
        val message = SystemMessageFactory.newGroupIcon(url).message
        EventBusUtils.post(ChatSendMsg(message!!))
    }
}
