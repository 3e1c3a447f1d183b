/*
 * Turns a set of chained options into a configured PictureSelector album or camera session, and
 * either launches it or returns it unlaunched. Builder setters only record values, some after a
 * positive-value check, and Builder.pick() builds a fresh AlbumPicker from them. The AlbumPicker
 * constructor copies every value, then pick() calls commonPick(). commonPick() picks a selector
 * from the context, applies fixed UI and compression settings plus the recorded options, and
 * returns the model. The back callback is stored on the instance only while commonPick() runs, and
 * can be read or cleared afterwards.
 */
package com.luck.picture.lib.imagepicker

import com.luck.picture.lib.queryMaxFileSizeByImage
import com.luck.picture.lib.queryMaxFileSizeByVideo
import com.luck.picture.lib.setShowSelect
import com.luck.picture.lib.setMaxSize
import com.luck.picture.lib.setLimitSize
import com.luck.picture.lib.setSingleVideoOrMultiImage
import android.app.Activity
import android.content.pm.ActivityInfo
import android.graphics.Color
import android.util.Log
import androidx.fragment.app.Fragment
import com.luck.picture.lib.PictureSelectionModel
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureConfig
import com.luck.picture.lib.config.PictureMimeType

/**
 * 相册选择
 */
class AlbumPicker(builder: Builder) {

    /**
     * Collects picker options. context is typed Any, but only a Fragment or an Activity produces a
     * selector later. Any other object makes pick() return null without opening anything.
     */
    class Builder(val context: Any) {
        /**
         * The setter ignores values of 0 or below. A value of exactly 1 switches commonPick() to
         * single selection, where neither this count nor minNum is applied.
         */
        internal var maxNum = 9 //图片最大选择数量，多选才有效
        /**
         * Reaches the selector only when maxNum is not 1.
         */
        internal var minNum = 0 //图片最小选择数量

        internal var blackStyle = true
        /**
         * true opens the album through openGallery; false goes straight to openCamera with the
         * same media type.
         */
        internal var openGallery = true
        internal var recordVideoSecond = 60//视频秒数 默认60s 录制最大容量
        /**
         * Drives two things in commonPick(): the media type (ofAll instead of ofImage) and
         * isWithVideoImage.
         */
        internal var pickVideo = false    //是否显示选择视频 默认false
        /**
         * One flag feeds both previewImage and previewVideo, so image and video preview cannot be
         * set apart here.
         */
        internal var enablePreview = true//是否能预览
        internal var enableEdit = false  //是否能编辑
        internal var enableCrop = false  //是否能裁剪
        internal var enableCompress = false//是否能压缩
        internal var showCropGrid = true  //是否显示剪切线
        internal var showCropFrame = true  //是否显示周围框

        internal var isOriginalControl = false //是否展示原图选项
        internal var isSingleDirectReturn = false  //一选即返
        internal var isGif = false  //是否显示GIF

        //裁剪与压缩参数
        internal var cropWidth: Int? = null //裁剪宽度
        /**
         * cropWidth and cropHeight stay null until given positive values. A crop size is passed on
         * only when both are set, so setting just one has no effect.
         */
        internal var cropHeight: Int? = null//裁剪高度
        /**
         * The same both-or-nothing rule holds for aspectRatioX and aspectRatioY in commonPick().
         */
        internal var aspectRatioX: Int? = null//裁剪x比例
        internal var aspectRatioY: Int? = null//裁剪y比例
        @Deprecated("这个库吗，没有相关功能")
        internal var compressPictureFilterSize: Int? = null//压缩图片质量
        @Deprecated("这个库吗，没有相关功能")
        internal var compressVideoFilterSize: Int? = null//压缩视频质量
        @Deprecated("这个库吗，没有相关功能")
        internal var thumbnailHeight: Int? = null //缩略图高度
        @Deprecated("这个库吗，没有相关功能")
        internal var thumbnailWidth: Int? = null //缩略图宽度

        /**
         * Used only when returnPicker is false, as the code passed to forResult.
         */
        internal var requestCode = PictureConfig.CHOOSE_REQUEST
        internal var maxSize: Long = -1 //最大长度
        /**
         * When true, pick() hands the model back without calling forResult, so the caller must
         * launch it and choose its own request code.
         */
        internal var returnPicker = false//是否返回PictureSelectionModel
        internal var compressSavePath: String? = null
        internal var outputCameraPath: String? = null
        /**
         * Not used by the Builder itself; copied into the picker and moved into mBackCallback when
         * commonPick() runs.
         */
        internal var backCallback: ImagePickerBackCallback? = null
        /**
         * The three filter sizes are converted to Float and go to three separate query calls:
         * general, image-only and video-only.
         */
        internal var filterFileSize = 0
        internal var filterVideoFileSize = 0 //过滤视频文件大小
        internal var filterImageFileSize = 0 //过滤图片文件大小
        internal var showSelect = true
        internal var isCamera = false //是否显示拍照选择
        internal var isSingleVideoOrMultiImage = false // 是否开启多图和单视频共选
        internal var limitSize = false


        /**
         * For example, maxNum(0) or maxNum(-3) leaves the previous value, by default 9, in place.
         */
        fun maxNum(num: Int): Builder {
            if (num > 0) {
                maxNum = num
            }
            return this
        }

        /**
         * Because 0 is rejected, a minimum that was set to a positive value cannot be reset to 0
         * through this setter.
         */
        fun minNum(num: Int): Builder {
            if (num > 0) {
                minNum = num
            }
            return this
        }

        fun blackStyle(blackStyle: Boolean): Builder {
            this.blackStyle = blackStyle
            return this
        }

        fun openGallery(openGallery: Boolean): Builder {
            this.openGallery = openGallery
            return this
        }

        fun recordVideoSecond(recordVideoSecond: Int): Builder {
            this.recordVideoSecond = recordVideoSecond
            return this
        }

        fun pickVideo(pickVideo: Boolean): Builder {
            this.pickVideo = pickVideo
            return this
        }

        fun enablePreview(enablePreview: Boolean): Builder {
            this.enablePreview = enablePreview
            return this
        }

        fun enableEdit(enableEdit: Boolean): Builder {
            this.enableEdit = enableEdit
            return this
        }

        fun enableCrop(enableCrop: Boolean): Builder {
            this.enableCrop = enableCrop
            return this
        }

        fun enableCompress(enableCompress: Boolean): Builder {
            this.enableCompress = enableCompress
            return this
        }

        fun showCropGrid(showCropGrid: Boolean): Builder {
            this.showCropGrid = showCropGrid
            return this
        }

        fun showCropFrame(showCropGrid: Boolean): Builder {
            this.showCropFrame = showCropGrid
            return this
        }

        fun isOriginalControl(isOriginalControl: Boolean): Builder {
            this.isOriginalControl = isOriginalControl
            return this
        }

        fun isSingleDirectReturn(isSingleDirectReturn: Boolean): Builder {
            this.isSingleDirectReturn = isSingleDirectReturn
            return this
        }

        fun isGif(isGif: Boolean): Builder {
            this.isGif = isGif
            return this
        }

        /**
         * Non-positive widths are ignored and the field keeps its last value, which may still be
         * null.
         */
        fun cropWidth(cropWidth: Int): Builder {
            if (cropWidth > 0) {
                this.cropWidth = cropWidth
            }
            return this
        }

        fun cropHeight(cropHeight: Int): Builder {
            if (cropHeight > 0) {
                this.cropHeight = cropHeight
            }
            return this
        }

        //裁剪比例
        fun aspectRatioX(aspectRatioX: Int): Builder {
            if (aspectRatioX > 0) {
                this.aspectRatioX = aspectRatioX
            }
            return this
        }

        fun aspectRatioY(aspectRatioY: Int): Builder {
            if (aspectRatioY > 0) {
                this.aspectRatioY = aspectRatioY
            }
            return this
        }

        fun requestCode(requestCode: Int): Builder {
            this.requestCode = requestCode
            return this
        }

        /**
         * Stored without validation and passed on unchanged through setMaxSize; the default is -1.
         */
        fun maxSize(maxSize: Long): Builder {
            this.maxSize = maxSize
            return this
        }

        fun limitSize(limitSize: Boolean): Builder {
            this.limitSize = limitSize
            return this
        }

        fun returnPicker(returnPicker: Boolean): Builder {
            this.returnPicker = returnPicker
            return this
        }

        fun compressSavePath(compressSavePath: String): Builder {
            this.compressSavePath = compressSavePath
            return this
        }

        fun outputCameraPath(outputCameraPath: String): Builder {
            this.outputCameraPath = outputCameraPath
            return this
        }

        fun backCallback(backCallback: ImagePickerBackCallback): Builder {
            this.backCallback = backCallback
            return this
        }

        fun showSelect(showSelect: Boolean): Builder {
            this.showSelect = showSelect
            return this
        }

        fun filterFileSize(filterFileSize: Int): Builder {
            this.filterFileSize = filterFileSize
            return this
        }

        fun filterFileSizeByVideo(filterFileSize: Int): Builder {
            this.filterVideoFileSize = filterFileSize
            return this
        }

        fun filterFileSizeByImage(filterFileSize: Int): Builder {
            this.filterImageFileSize = filterFileSize
            return this
        }

        fun isCamera(isCamera: Boolean): Builder {
            this.isCamera = isCamera
            return this
        }

        fun isSingleVideoOrMultiImage(isSingleVideoOrMultiImage: Boolean): Builder {
            this.isSingleVideoOrMultiImage = isSingleVideoOrMultiImage;
            return this
        }

        /**
         * Each call builds a new AlbumPicker from the Builder's current values. Repeated calls
         * reflect later setter changes and do not share callback state.
         */
        fun pick(): PictureSelectionModel? {
            return AlbumPicker(this).pick()
        }

    }

    private val TAG = "ImagePicker"
    /**
     * Holds builder.context; commonPick() receives it as a parameter and checks its type there.
     */
    private var context: Any? = null

    private val maxNum: Int
    private val minNum: Int

    private val filterFileSize: Int
    private val filterVideoFileSize: Int
    private val filterImageFileSize: Int

    private val blackStyle: Boolean
    private val openGallery: Boolean

    private val pickVideo: Boolean    //是否显示选择视频 默认false
    private val enablePreview: Boolean//是否能预览
    private val enableEdit: Boolean  //是否能编辑
    private val enableCrop: Boolean
    private val recordVideoSecond: Int//视频秒数 默认60s 录制最大容量
    private val enableCompress: Boolean
    private val showCropGrid: Boolean
    private val showCropFrame: Boolean
    private val isOriginalControl: Boolean //是否展示原图选项
    private val isSingleDirectReturn: Boolean  //一选即返
    private val isGif: Boolean

    //裁剪与压缩参数
    private val cropWidth: Int?
    private val cropHeight: Int?
    private val aspectRatioX: Int?
    private val aspectRatioY: Int?
    @Deprecated("这个库吗，没有相关功能")
    private val compressPictureFilterSize: Int?
    @Deprecated("这个库吗，没有相关功能")
    private val compressVideoFilterSize: Int?
    @Deprecated("这个库吗，没有相关功能")
    private val thumbnailHeight: Int?
    @Deprecated("这个库吗，没有相关功能")
    private val thumbnailWidth: Int?
    private val requestCode: Int
    private val maxSize: Long
    private val returnPicker: Boolean//是否返回PictureSelectionModel
    private val compressSavePath: String?
    private val outputCameraPath: String?
    private val backCallback: ImagePickerBackCallback?
    private val showSelect: Boolean
    private val isCamera: Boolean
    private var isSingleVideoOrMultiImage: Boolean // 是否开启多图和单视频共选
    private val limitSize: Boolean

    /**
     * Set from backCallback only inside commonPick(), so it stays null until pick() has run on
     * this instance.
     */
    private var mBackCallback: ImagePickerBackCallback? = null

    /**
     * Copies each value once. The picker's read-only fields do not change if the Builder is
     * modified after construction.
     */
    init {
        this.context = builder.context
        this.maxNum = builder.maxNum
        this.minNum = builder.minNum

        this.filterFileSize = builder.filterFileSize
        this.filterVideoFileSize = builder.filterVideoFileSize
        this.filterImageFileSize = builder.filterImageFileSize

        this.blackStyle = builder.blackStyle
        this.openGallery = builder.openGallery
        this.pickVideo = builder.pickVideo
        this.enablePreview = builder.enablePreview
        this.enableEdit = builder.enableEdit
        this.enableCrop = builder.enableCrop
        this.recordVideoSecond = builder.recordVideoSecond
        this.enableCompress = builder.enableCompress
        this.showCropGrid = builder.showCropGrid
        this.showCropFrame = builder.showCropFrame
        this.isOriginalControl = builder.isOriginalControl
        this.isSingleDirectReturn = builder.isSingleDirectReturn
        this.isGif = builder.isGif
        //裁剪宽高
        this.cropWidth = builder.cropWidth
        this.cropHeight = builder.cropHeight
        //裁剪比例
        this.aspectRatioX = builder.aspectRatioX
        this.aspectRatioY = builder.aspectRatioY
        //压缩大小过滤
        this.compressPictureFilterSize = builder.compressPictureFilterSize
        this.compressVideoFilterSize = builder.compressVideoFilterSize
        //缩略图宽高
        this.thumbnailHeight = builder.thumbnailHeight
        this.thumbnailWidth = builder.thumbnailWidth
        this.requestCode = builder.requestCode
        this.maxSize = builder.maxSize
        this.returnPicker = builder.returnPicker
        this.compressSavePath = builder.compressSavePath
        this.outputCameraPath = builder.outputCameraPath
        this.backCallback = builder.backCallback
        this.showSelect = builder.showSelect
        this.isCamera = builder.isCamera
        this.isSingleVideoOrMultiImage = builder.isSingleVideoOrMultiImage
        this.limitSize = builder.limitSize
    }

    /**
     * If commonPick() returns null (the context is not a Fragment or Activity), nothing is
     * launched and null comes back in both branches.
     */
    fun pick(): PictureSelectionModel? {
        val pickerModel = commonPick(context)
        if (!returnPicker) {
            pickerModel?.forResult(requestCode)
            return null
        } else {
            return pickerModel
        }
    }

    /**
     * Order matters. The callback is stored first, the selector is built from the context, and the
     * media type and gallery or camera choice are set before the fluent chain. Count, crop, path
     * and direct-return settings are applied last.
     */
    private fun commonPick(context: Any?): PictureSelectionModel? {
        setBackCallback(backCallback)
        // A Fragment is checked before an Activity. Any other type, including null, yields no
        // selector.
        val selector = if (context is Fragment) PictureSelector.create(context) else if (context is Activity) PictureSelector.create(context) else null
        if (selector == null) {
            return null
        }
        // With pickVideo false, only images are offered, whatever the video limits set below.
        val ofType = if (pickVideo) PictureMimeType.ofAll() else PictureMimeType.ofImage()
        // Both branches return the same model type, so the rest of the configuration is shared
        // between album and camera sessions.
        val pickerModel = if (openGallery) selector.openGallery(ofType) else selector.openCamera(ofType)
        // The same style object feeds both setPictureStyle and cropStyle below, so the album and
        // crop screens share one theme source.
        val selectorStyle = WeChatPickerConfig.albumWeChatStyle()
        // Fixed values in this chain are three columns per row, portrait orientation, compression
        // quality 90, and no compression under 100 KB. Only videos between 1 and 5 * 60 = 300
        // seconds are shown. isReturnEmpty(true) lets the session return with nothing selected.
        pickerModel.loadImageEngine(GlideEngine.createGlideEngine())
            .isWeChatStyle(true)//开启动态状态栏和弹出样式
            .setPictureStyle(selectorStyle)//动态自定义相册主题
            .setPictureCropStyle(WeChatPickerConfig.cropStyle(selectorStyle))//动态自定义裁剪主题
            .isWithVideoImage(pickVideo)//视频和图片一起选或混选
            .imageSpanCount(3)//每行显示个数
            .isReturnEmpty(true)//没有选择内容的情况下是否返回
            .isAndroidQTransform(true)//是否需要处理Android Q 拷贝至应用沙盒的操作
            .setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
            .isOriginalImageControl(isOriginalControl) //原图
            .previewImage(enablePreview)//是否能预览
            .previewVideo(enablePreview)
            .enableCrop(enableCrop)// 是否裁剪
            .isEditorImage(enableEdit)// 是否编辑
            .compress(enableCompress) //是否压缩
            .showCropFrame(showCropFrame)//是否显示边框
            .isGif(isGif)
            .compressQuality(90)// 图片压缩后输出质量
            .showCropGrid(showCropGrid)  //是否显示剪切线
            .minimumCompressSize(100)// 小于100kb的图片不压缩
            .videoMaxSecond(5 * 60)//显示多少秒以内的视频
            .queryMaxFileSize(filterFileSize.toFloat())
            .queryMaxFileSizeByImage(filterImageFileSize.toFloat()) // 图片过滤大小
            .queryMaxFileSizeByVideo(filterVideoFileSize.toFloat()) // 视频过滤大小
            .setPictureWindowAnimationStyle(WeChatPickerConfig.windowAnimationStyle())
            .setShowSelect(showSelect)
            .setMaxSize(maxSize)
            .setLimitSize(limitSize)
            .videoMinSecond(1)//显示多少秒以上的视频
            .recordVideoSecond(recordVideoSecond)// 限制录制时长
            .setSingleVideoOrMultiImage(isSingleVideoOrMultiImage)
        Log.d(TAG, "${Color.parseColor("#FFFFFF")} -1CropCropCrop = ${WeChatPickerConfig.cropStyle(selectorStyle)}")
        // Applied outside the fluent chain; the model is mutated in place, so the result is the
        // same.
        pickerModel.isCamera(isCamera)
        // Example: maxNum(1) gives SINGLE mode and minNum is skipped. maxNum(4) with minNum(2)
        // sets a max of 4 and a min of 2.
        if (isSingleMode()) {
            pickerModel.selectionMode(PictureConfig.SINGLE)
        } else {
            pickerModel.maxSelectNum(maxNum)//最大图片选择数量
            pickerModel.minSelectNum(minNum)//最小图片选择数量
        }
        // Both values must be non-null; one alone is skipped silently.
        if (cropWidth != null && cropHeight != null) {
            pickerModel.cropImageWideHigh(cropWidth, cropHeight)
        }
        // Sets the crop aspect only when both sides were given positive values.
        if (aspectRatioX != null && aspectRatioY != null) {
            pickerModel.withAspectRatio(aspectRatioX, aspectRatioY)
        }
        // Both paths are passed even when null, the default when their setters were never called.
        pickerModel.compressSavePath(compressSavePath)
        pickerModel.setOutputCameraPath(outputCameraPath)
        //单选模式下是否直接返回
        pickerModel?.isSingleDirectReturn(isSingleDirectReturn)
        return pickerModel
    }

    /**
     * Single mode depends only on maxNum; isSingleVideoOrMultiImage and isSingleDirectReturn do
     * not affect it.
     */
    private fun isSingleMode(): Boolean {
        return maxNum == 1
    }

    /**
     * Returns null before pick() has been called on this instance, or after resetBackCallback().
     */
    fun getBackCallback(): ImagePickerBackCallback? {
        return mBackCallback
    }

    /**
     * Clears only this instance's stored callback; the backCallback field from the Builder is left
     * as it was.
     */
    fun resetBackCallback() {
        this.setBackCallback(null)
    }

    private fun setBackCallback(backCallback: ImagePickerBackCallback?) {
        this.mBackCallback = backCallback
    }

}
