/*
 * Queues album items for upload one at a time and tracks the item now in progress. uploadFileToMsg
 * sorts a request by media type and by what checkImageIsJx reports for the path. Remote files get
 * their size and dimensions from a service lookup or a network length query. Local files go
 * through uploadFileByBack and resolveFile, which read EXIF or video metadata and write a cover
 * frame. Every route ends in addUploadTask, which rejects bad sizes, saves a row, reserves local
 * space and hands a start action and a cancel action to OrderFuncUtils; the started task reports
 * back through onUpSuss or onUpFail, which call finishFunc.
 */
package com.jallalia.encryptalbum.task

import android.graphics.Bitmap
import android.media.ExifInterface
import android.media.MediaMetadataRetriever

import com.jallalia.encryptalbum.bean.AlbumDetailBean
import com.jallalia.encryptalbum.bean.OssImgInfo
import com.jallalia.encryptalbum.cons.Cons
import com.jallalia.encryptalbum.db.AlbumManager
import com.jallalia.encryptalbum.enum_.UploadStatus
import com.jallalia.encryptalbum.http.AlbumApi
import com.jallalia.encryptalbum.task.impl.UpTaskListener
import com.jallalia.encryptalbum.utils.AlbumUtils
import com.jallalia.lib.bean.AlbumInfo
import com.jallalia.lib.imageload.utils.ImgLoaderUtils
import com.jallalia.lib.utlis.EventBusUtils
import com.jallalia.lib.utlis.LogUtil
import com.jallalia.lib.utlis.TimeUtils
import com.jallalia.lib.utlis.cache.SDCacheHelper
import com.jallalia.utlis.FileUtils
import com.jallalia.utlis.ImageUtils
import com.tencent.mars.xlog.Mloger

/**
 * A single shared instance is used through the lazy instance property, so nowUpAlbumId,
 * nowUpFileId and upTask always describe the task the queue started most recently.
 */
class UpManager : UpTaskListener {

    companion object {
        @get:JvmName("instance")
        val instance: UpManager by lazy { UpManager() }
        @JvmStatic
        fun getInstance() = instance
    }

    /**
     * Album id and db id of the task last started by the queue; both stay 0 until one starts, so a
     * cancel call with id 0 matches before then.
     */
    private var nowUpAlbumId: Long = 0
    private var nowUpFileId: Long = 0

    private var isUpCancel: Boolean = false

    /**
     * Task last started; it is kept after it finishes, so a later cancel call still reaches it
     * while the ids match.
     */
    private var upTask: BaseUpTask? = null

    fun uploadFileToMsg(
        albumId: Long,
        type: Int,
        path: String,
        snapshot: String = "",
        duration: Int = 0,
        width: Int = 0,
        height: Int = 0,
        is_cover: Int = 0,
    ): Int {
        Mloger.e("开始添加到相册---------${albumId}---$type--${path}")
        // Type 200 takes the video route and 100 the image route; any other value returns
        // UP_STATUS_ERROR without saving anything, otherwise the status comes from the chosen
        // route.
        return when (type) {
            200 -> {  //视频
                uploadMsgByVideo(albumId, snapshot, path, duration, is_cover, width, height)
            }
            100 -> {//图片
                uploadMsgImage(albumId, path, width, height, is_cover)
            }
            else -> {
                Cons.UP_STATUS_ERROR
            }
        }
    }

    private fun uploadMsgImage(
        albumId: Long,
        path: String,
        width: Int,
        height: Int,
        is_cover: Int
    ): Int {
        val type: Int = ImgLoaderUtils.checkImageIsJx(path)
        Mloger.e("---------type==>${type}")
        // checkImageIsJx results 0 to 2 are treated as remote: the bean is marked upSussData so no
        // file transfer is needed, and only its metadata is filled in; result 3 is a local file
        // and anything else is an error.
        return when (type) {
            0, 1, 2 -> {//网络文件
                Mloger.e("类型 ${type}")
                val data = AlbumDetailBean()
                data.album_id = albumId
                data.is_cover = is_cover
                data.type = 100
                data.src = path
                data.uploadStatus = UploadStatus.upSussData
                data.upload_at = TimeUtils.getServerMillis()
                when (type) {
                    1 -> {//oss
                        var img: OssImgInfo? = AlbumApi.getOssImageInfo(path)
                        Mloger.e(img.toString())
                        // If the lookup returns null, size and dimensions stay as the new bean
                        // holds them, and addUploadTask rejects a zero size.
                        if (null != img) {
                            data.width = img.imageWidth.value.toInt()
                            data.height = img.imageHeight.value.toInt()
                            data.size = img.fileSize.value.toLong()
                        }
                    }
                    2 -> {//qiniu
                        var img: AlbumInfo? = AlbumApi.getQiNiuImageInfo(path)
                        if (null != img) {
                            data.width = img.width
                            data.height = img.height
                            data.size = img.size.toLong()
                        }
                    }
                    else -> {//普通
                        // Plain remote files use the caller's width and height and take their size
                        // from the network length of the path.
                        data.width = width
                        data.height = height
                        data.size = FileUtils.getNetFileLength(path)
                    }
                }
                addUploadTask(data)
            }
            3 -> {//本地文件
                uploadFileByBack(
                    path,
                    100,
                    albumId,
                    width,
                    height,
                    is_cover
                )
            }
            else -> Cons.UP_STATUS_ERROR
        }
    }

    private fun uploadMsgByVideo(
        albumId: Long,
        snapshot: String,
        path: String,
        duration: Int,
        is_cover: Int,
        width: Int,
        height: Int
    ): Int {
        val type: Int = ImgLoaderUtils.checkImageIsJx(path)
        return when (type) {
            0, 1, 2 -> {//网络文件
                var data = AlbumDetailBean()
                data.album_id = albumId
                data.is_cover = is_cover
                data.type = 200
                data.src = path
                data.cover_src = snapshot
                data.video_len = duration
                data.uploadStatus = UploadStatus.upSussData
                data.upload_at = TimeUtils.getServerMillis()
                when (type) {
                    1 -> {//oss
                        // For OSS videos the dimensions come from the snapshot image, while the
                        // size still comes from the video path itself.
                        var cover: OssImgInfo? = AlbumApi.getOssImageInfo(snapshot)
                        Mloger.e(cover.toString())
                        if (null != cover) {
                            data.width = cover.imageWidth.value.toInt()
                            data.height = cover.imageHeight.value.toInt()
                            data.size = FileUtils.getNetFileLength(path)
                        }
                    }
                    2 -> {//qiniu
                        var cover: AlbumInfo? = AlbumApi.getQiNiuVideoInfo(path)
                        LogUtil.e(cover.toString())
                        if (null != cover) {
                            data.width = cover.width
                            data.height = cover.height
                            data.size = cover.size.toLong()
                        }
                    }
                    else -> {//普通
                        data.width = width
                        data.height = height
                        data.size = FileUtils.getNetFileLength(path)
                    }
                }
                addUploadTask(data)
            }
            3 -> {//本地文件
                // Caller width and height are not passed on here; resolveFile reads them from the
                // video metadata instead.
                uploadFileByBack(
                    path,
                    200,
                    albumId,
                    is_cover = is_cover
                )
            }
            else -> {
                Cons.UP_STATUS_ERROR
            }
        }
    }

    /**
     * Synchronized on the singleton, so concurrent local adds run resolveFile and addUploadTask
     * one after another. Status upWait makes the task transfer the file rather than only save the
     * record.
     */
    @Synchronized
    fun uploadFileByBack(
        localPath: String,
        type: Int,
        albumId: Long,
        width: Int = 0,
        height: Int = 0,
        is_cover: Int = 0
    ): Int {
        var data = AlbumDetailBean()
        data.album_id = albumId
        data.is_cover = is_cover
        data.type = type
        data.src = localPath
        resolveFile(type, localPath, data, width, height)
        data.uploadStatus = UploadStatus.upWait
        data.upload_at = TimeUtils.getServerMillis()

        return addUploadTask(data)
    }

    private fun addUploadTask(data: AlbumDetailBean): Int {

        LogUtil.e(data.toString())

        // The row is saved and dbId is set only after the checks below pass.
        if (data.size == 0L) return Cons.UP_STATUS_ERROR

        if (AlbumUtils.leftLocalSpace() < data.size) return Cons.UP_STATUS_NOT_SPACE

        // 视频最大 50MB
        if (data.isVideo() && data.size > 52428800L) return Cons.UP_STATUS_MAX_SIZE

        // The db id returned here keys the progress callback, the queue entry and the later
        // cancel-by-file check.
        var fileId = AlbumManager.instance.saveFile(data)
        data.dbId = fileId

        // Space is reserved as soon as the item is queued; the cancel action below passes the
        // negated size to release it again.
        addLocalSize(data.size)
        ProgressTask.instance.addBack(fileId)
        EventBusUtils.post(data)

        // The first action runs when the queue starts this item: it records the current ids and
        // picks ImageUpTask for type 100, otherwise VideoUpTask. The second runs when the item is
        // cancelled and only undoes the space reservation.
        OrderFuncUtils.addFunc(fileId, data.album_id, {
            log("开始任务 $data")
            nowUpAlbumId = data.album_id
            nowUpFileId = fileId
            upTask = if (data.type == 100) {
                ImageUpTask(data)
            } else {
                VideoUpTask(data)
            }
            upTask?.let {
                it.setUpLoadResultListener(this)
                it.startUpFile()
            }
        }, {
            log("添加文件大小------取消任务   (${data.size})")
            addLocalSize(-data.size)
        })

        return Cons.UP_STATUS_SUSS
    }


    /**
     * Both outcomes only call finishFunc, so the queue moves on whether the upload worked or not.
     */
    override fun onUpFail() {
        OrderFuncUtils.finishFunc()
    }

    override fun onUpSuss() {
        OrderFuncUtils.finishFunc()
    }

    fun cancelUpByAlbumId(albumId: Long) {
        log("取消当前任务------cancelUpByAlbumId-----------$albumId---------------$nowUpAlbumId")
        // Only the running task is cancelled; items still waiting in the queue are not touched by
        // this method.
        if (albumId == nowUpAlbumId) {
            upTask?.cancelUp()
        }
    }

    fun cancelUpByFileDbId(dbId: Long) {
        log("取消当前任务-----cancelUpByFileDbId------------$dbId---------------$nowUpFileId")
        if (dbId == nowUpFileId) {
            upTask?.cancelUp()
        }
    }

    fun clearUpTaskAll() {
        // The queue is cleared before the running task is cancelled.
        OrderFuncUtils.clearUpAll()
        upTask?.cancelUp()
    }


    private fun resolveFile(
        type: Int,
        localPath: String,
        data: AlbumDetailBean,
        width: Int,
        height: Int
    ) {
        if (type == 100) {
            try {
                var exif = ExifInterface(localPath)
                // 获取图片的旋转角度
                var orientation =
                    exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)

                // Caller width and height serve as defaults when the EXIF tags are missing.
                data.height =
                    exif.getAttributeInt(ExifInterface.TAG_IMAGE_LENGTH, height)
                data.width =
                    exif.getAttributeInt(ExifInterface.TAG_IMAGE_WIDTH, width)

                // These four orientations store the picture turned a quarter, so the stored size
                // is swapped: a 4000x3000 EXIF size with ROTATE_90 is saved as width 3000, height
                // 4000.
                if (orientation == ExifInterface.ORIENTATION_ROTATE_90 ||
                    orientation == ExifInterface.ORIENTATION_ROTATE_270 ||
                    orientation == ExifInterface.ORIENTATION_TRANSPOSE ||
                    orientation == ExifInterface.ORIENTATION_TRANSVERSE
                ) {
                    var temp = data.height
                    data.height = data.width
                    data.width = temp
                }
            } catch (e: Exception) {
                // Any EXIF read failure falls back to the caller's dimensions.
                data.width = width
                data.height = height
            }
        } else {
            val media = MediaMetadataRetriever()
            // This branch has no catch, so a failed read or a missing size value (parseInt on null
            // throws) leaves the method by exception; the finally still releases the retriever.
            try {
                media.setDataSource(localPath)
                //获取视频的宽和高
                var videoW = Integer.parseInt(media.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT))
                var videoH = Integer.parseInt(media.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH))
                //角度
                val rotation: String? = media.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION)
                //时长
                val duration: String? = media.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)

                // The cover name joins the current time in milliseconds and the path's hash code,
                // so adding the same video again later writes a new cover file.
                var file = "" + System.currentTimeMillis() + localPath.hashCode()
                var path = SDCacheHelper.instance.albumPath + "/" + file

                var frameAtTime = media.getFrameAtTime()
                // A rotation of "90" or "270" takes this order. A null value and anything else take
                // the other branch.
                if (rotation == "90" || rotation == "270") {
                    frameAtTime = ImageUtils.compressByScale(
                        frameAtTime,
                        videoW,
                        videoH,
                        true
                    )
                } else {
                    frameAtTime = ImageUtils.compressByScale(
                        frameAtTime,
                        videoH,
                        videoW,
                        true
                    )
                }

                // The scaled frame is recompressed at quality 30, saved as JPEG to the cover path
                // and then recycled.
                frameAtTime = ImageUtils.compressByQuality(
                    frameAtTime,
                    30,
                    true
                )
                ImageUtils.save(frameAtTime, path, Bitmap.CompressFormat.JPEG, true)
                frameAtTime.recycle()

                data.width = videoW
                data.height = videoH
                data.cover_src = path

                // A missing or non-numeric duration becomes 0.
                data.video_len = duration?.toIntOrNull() ?: 0
            } finally {
                media.release()
            }
        }

        // Size is read last for both types; a zero result makes addUploadTask reject the item.
        data.size = FileUtils.getFileLength(localPath)
    }


    /**
     * The size is signed: a positive value reserves local space, and the negative value from a
     * cancelled item releases it.
     */
    fun addLocalSize(size: Long) {
        AlbumUtils.addLocalSpace(size)
    }

    fun addServerSize(size: Long) {
        AlbumUtils.addServerSpace(size)
    }


    fun log(v: String) {
        LogUtil.d("文件上传\n$v")
    }
}
