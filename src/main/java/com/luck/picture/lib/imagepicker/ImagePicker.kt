/*
 * Builds a PictureSelectionModel from an ImagePickerConfig and either launches the picker at once
 * or hands the model back for more changes. Each pick first stores the config's back callback in
 * this singleton, where it stays until the next pick or resetBackCallback. commonPick takes a
 * PictureSelector from the context, applies fixed WeChat-style settings, then applies the optional
 * config values. goPreview reuses that path and then opens the preview screen for a single image.
 */
package com.luck.picture.lib.imagepicker

import com.luck.picture.lib.setShowSelect
import com.luck.picture.lib.setMaxSize
import com.luck.picture.lib.setIsFromChat
import android.app.Activity
import android.content.Context
import android.content.pm.ActivityInfo
import android.graphics.Color
import android.os.Bundle
import android.util.Log

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment

import com.luck.picture.lib.PictureSelectionModel
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.R
import com.luck.picture.lib.config.PictureConfig
import com.luck.picture.lib.config.PictureMimeType
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.tools.JumpUtils

/**
 * pictureSelector 挑选图片或视频
 */
@Deprecated("这种模式改一个 config 的参数就要重新打所有引入该功能的aar,参数也不明晰，改用 AlbumPicker")
object ImagePicker {
    private val TAG = "ImagePicker"

    /**
     * Shared across all callers because this is an object. It holds whatever callback the most
     * recent pick supplied, including null.
     */
    private var mBackCallback: ImagePickerBackCallback? = null

    val backCallback: ImagePickerBackCallback?
        get() = mBackCallback

    /**
     * 选择图片或视频
     * @param context 上下文 Activity || Fragment
     * @param config 配置
     * @return 可以对返回的数据进行修改
     */
    fun pick(context: Context, config: ImagePickerConfig): PictureSelectionModel? {
        // When returnPicker is false, the picker is started with the request code and null is
        // returned. When it is true, nothing is launched and the caller must start the returned
        // model itself.
        val model = commonPick(context, config)
        if (!config.returnPicker) {
            model?.forResult(config.requestCode)
            return null
        }
        return model
    }

    /**
     * picker
     */
    private fun commonPick(context: Context, config: ImagePickerConfig): PictureSelectionModel? {
        // Set before the context check, so the stored callback is replaced even when this call
        // returns null.
        setBackCallback(config.backCallback)

        // 先获取 pictureSelector 对象
        val pictureSelector = when (context as Any) {
            is Fragment -> {
                PictureSelector.create(context as Fragment)
            }

            is Activity -> {
                PictureSelector.create(context as Activity)
            }

            else -> {
                // Any context that is not an Activity, such as an application context, ends the
                // call here with null, and no picker opens.
                null
            }
        } ?: return null

        // 之后的设置所有的基本 Model 都有
        val mimeType = if (config.pickVideo) PictureMimeType.ofAll() else PictureMimeType.ofImage()
        val pictureSelectionModel =
            if (config.openGallery) pictureSelector.openGallery(mimeType) else pictureSelector.openCamera(
                mimeType
            )
        val pictureParameterStyle = WeChatPickerConfig.albumWeChatStyle()
        // Fixed settings apply to every pick: 3 grid columns, compress quality 90, a minimum
        // compress size of 100 and a video limit of 5*60 = 300 seconds. Portrait orientation is
        // also forced.
        pictureSelectionModel.loadImageEngine(GlideEngine.createGlideEngine())
            .isWeChatStyle(true)
            .setPictureStyle(pictureParameterStyle)
            .setPictureCropStyle(WeChatPickerConfig.cropStyle(pictureParameterStyle))
            .isWithVideoImage(config.pickVideo)
            .imageSpanCount(3)
            .isReturnEmpty(true)
            .isAndroidQTransform(true)
            .setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
            .isOriginalImageControl(config.isOriginalControl)
            .previewImage(config.enablePreview)
            .previewVideo(config.enablePreview)
            .enableCrop(config.enableCrop)
            .isEditorImage(config.enableEdit)
            .compress(config.enableCompress)
            .showCropFrame(config.showCropFrame)
            .isGif(config.isGif)
            .compressQuality(90)
            .showCropGrid(config.showCropGrid)
            .minimumCompressSize(100)
            .videoMaxSecond(5 * 60)
            .setPictureWindowAnimationStyle(WeChatPickerConfig.windowAnimationStyle())
            .setShowSelect(config.showSelect)
            .setMaxSize(config.maxSize)
        // Debug logging only; it does not change the model.
        Log.d(
            TAG,
            Color.parseColor("#FFFFFF").toString() + " -1CropCropCrop = " + WeChatPickerConfig.cropStyle(
                pictureParameterStyle
            )
        )
        pictureSelectionModel.isCamera(config.isCamera)

        if (config.isFromChat) {
            pictureSelectionModel.setIsFromChat(true)
        }
        // Single mode ignores maxNum and minNum. Those counts apply only to multi-select.
        if (config.isSingleMode) {
            pictureSelectionModel.selectionMode(PictureConfig.SINGLE)
        } else {
            pictureSelectionModel.maxSelectNum(config.maxNum)
            pictureSelectionModel.minSelectNum(config.minNum)
        }

        // Crop size is applied only when both dimensions are set; a single value is ignored. The
        // aspect ratio below follows the same rule.
        if (config.cropWidth != null && config.cropHeight != null) {
            pictureSelectionModel.cropImageWideHigh(config.cropWidth, config.cropHeight)
        }
        if (config.aspectRatioX != null && config.aspectRatioY != null) {
            pictureSelectionModel.withAspectRatio(config.aspectRatioX, config.aspectRatioY)
        }

        // These three are always passed through, even when the config leaves them at their
        // defaults.
        pictureSelectionModel.compressSavePath(config.compressSavePath)
        pictureSelectionModel.setOutputCameraPath(config.outputCameraPath)
        pictureSelectionModel.isSingleDirectReturn(config.isSingleDirectReturn)
        return pictureSelectionModel
    }

    /**
     * Drops the stored callback so the singleton no longer keeps it after the picker flow ends.
     */
    fun resetBackCallback() {
        setBackCallback(null)
    }

    private fun setBackCallback(callback: ImagePickerBackCallback?) {
        mBackCallback = callback
    }


    /**
     * 进入预览，且只能查看一张图片
     */
    fun goPreview(context: AppCompatActivity, image: LocalMedia, isFromChat: Boolean? = false) {
        // returnPicker = true means nothing is launched and the returned model is discarded. The
        // call remains for the side effects of building the model, such as replacing the stored
        // back callback.
        pick(
            context, ImagePickerConfig(
                maxNum = 1, enablePreview = true, isOriginalControl = true,
                isCamera = false, returnPicker = true,
                isFromChat = isFromChat ?: false
            )
        )

        // Both lists hold only the given image, so the preview shows exactly one item.
        val selectLists = arrayListOf<LocalMedia>()
        selectLists.add(image)

        val mutableList = mutableListOf<LocalMedia>()
        for (i in selectLists.indices) {
            val localMedia = selectLists[i]
            mutableList.add(localMedia)
        }
        val bundle = Bundle()
        bundle.run {
            putParcelableArrayList(PictureConfig.EXTRA_PREVIEW_SELECT_LIST, mutableList as ArrayList<LocalMedia>)
            putParcelableArrayList(PictureConfig.EXTRA_SELECT_LIST, selectLists)
            putBoolean(PictureConfig.EXTRA_BOTTOM_PREVIEW, true)
            putBoolean("isOriginal", false)
        }
        JumpUtils.startPicturePreviewActivity(
            context,
            true,
            bundle,
            69
        )
        // 执行 activity 的动画
        context.overridePendingTransition(R.anim.picture_anim_up_in, R.anim.picture_anim_down_out)
    }
}
