/*
 * Holds the immutable settings for one image picking session: selection limits, media type,
 * preview, edit, crop and compress switches, crop size and aspect ratio, output paths and an
 * optional back callback. By default up to nine images can be picked, with no minimum.
 * isSingleMode is computed from maxNum, not stored.
 */
package com.luck.picture.lib.imagepicker

import com.luck.picture.lib.config.PictureConfig

/**
 * As a data class, equals, hashCode and copy() use only these constructor properties, so
 * isSingleMode never affects them.
 */
data class ImagePickerConfig(
    val maxNum: Int = 9,
    val minNum: Int = 0,
    val blackStyle: Boolean = true,
    val openGallery: Boolean = true,
    val pickVideo: Boolean = false,
    val enablePreview: Boolean = true,
    val enableEdit: Boolean = false,
    val enableCrop: Boolean = false,
    val enableCompress: Boolean = false,
    val showCropGrid: Boolean = true,
    val showCropFrame: Boolean = true,
    val isOriginalControl: Boolean = false,
    val isSingleDirectReturn: Boolean = false,
    val isGif: Boolean = false,
    val cropWidth: Int? = null,
    val cropHeight: Int? = null,
    val aspectRatioX: Int? = null,
    val aspectRatioY: Int? = null,
    @Deprecated("这个库吗，没有相关功能")
    val compressPictureFilterSize: Int? = null,
    @Deprecated("这个库吗，没有相关功能")
    val compressVideoFilterSize: Int? = null,
    @Deprecated("这个库吗，没有相关功能")
    val thumbnailHeight: Int? = null,
    @Deprecated("这个库吗，没有相关功能")
    val thumbnailWidth: Int? = null,
    val requestCode: Int = PictureConfig.CHOOSE_REQUEST,
    val maxSize: Long = -1,
    val returnPicker: Boolean = false,
    val compressSavePath: String? = null,
    val outputCameraPath: String? = null,
    val backCallback: ImagePickerBackCallback? = null,
    val showSelect: Boolean = true,
    val isCamera: Boolean = false,
    val isFromChat: Boolean = false,
) {
    /**
     * Read from maxNum on each access, so a copy with maxNum = 1 reports true, and any other
     * value, including 0, reports false.
     */
    val isSingleMode: Boolean
        get() = maxNum == 1
}
