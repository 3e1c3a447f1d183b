// Stand-in for the members that the app's own build of PictureSelector added to the library. The served library
// (io.github.lucksiege:pictureselector v2.7.3-rc10) lacks them; each hands on to the served option that does the same
// work, where there is one.
package com.luck.picture.lib

import com.luck.picture.lib.config.PictureSelectionConfig
import com.luck.picture.lib.entity.LocalMedia

/** The file the app sends or shows: the compressed copy, else the cropped or edited one, else the Android Q copy, else the original. */
val LocalMedia.finalPath: String
    get() = when {
        isCompressed && !compressPath.isNullOrEmpty() -> compressPath
        isCut && !cutPath.isNullOrEmpty() -> cutPath
        !androidQToPath.isNullOrEmpty() -> androidQToPath
        else -> path
    }

/** The edited image (the served editor writes its result as the cut path), or null when the image wasn't edited. */
val LocalMedia.editPath: String?
    get() = if (isEditorImage) cutPath else null

@JvmName("editPathOf")
fun LocalMedia.getEditPath(): String? = editPath

/** Largest image to list, in MB: the served library has one filter for all files, so it takes the larger limit. */
fun PictureSelectionModel.queryMaxFileSizeByImage(mb: Float): PictureSelectionModel = queryMaxFileSizeAtLeast(mb)

/** Largest video to list, in MB (see queryMaxFileSizeByImage). */
fun PictureSelectionModel.queryMaxFileSizeByVideo(mb: Float): PictureSelectionModel = queryMaxFileSizeAtLeast(mb)

private fun PictureSelectionModel.queryMaxFileSizeAtLeast(mb: Float): PictureSelectionModel {
    val config = PictureSelectionConfig.getInstance()
    return if (mb > 0 && mb > config.filterFileSize) queryMaxFileSize(mb) else this
}

/** Largest file in bytes (-1: none); the served library filters file by file, in KB. */
fun PictureSelectionModel.setMaxSize(bytes: Long): PictureSelectionModel =
    if (bytes > 0) filterMaxFileSize(bytes / 1024) else this

/** Several images with one video: the served library's mixed selection, one video at most. */
fun PictureSelectionModel.setSingleVideoOrMultiImage(enabled: Boolean): PictureSelectionModel =
    if (enabled) isWithVideoImage(true).maxVideoSelectNum(1) else this

/** The selection box on each item and the chat layout were options of the app's build; the served picker always shows its own. */
fun PictureSelectionModel.setShowSelect(show: Boolean): PictureSelectionModel = this

fun PictureSelectionModel.setIsFromChat(fromChat: Boolean): PictureSelectionModel = this

/** The total-size limit of the app's build; the served picker has the per-file limit of setMaxSize only. */
fun PictureSelectionModel.setLimitSize(limit: Boolean): PictureSelectionModel = this
