/*
 * Copies the popup's current image or video message into the given encrypted album through the
 * upload manager, then reports the outcome. The upload call runs on whichever thread calls this
 * function; only the toast is dispatched to the main dispatcher.
 */
package com.jallalia.module.im.ui.chat.utils.chatlongpopup

import com.jallalia.encryptalbum.bean.AlbumBean
import com.jallalia.encryptalbum.cons.Cons
import com.jallalia.encryptalbum.task.UpManager
import com.jallalia.lib.framework.extend.mLaunch
import com.jallalia.lib.framework.extend.mMain
import com.jallalia.module.im.R
import com.jallalia.module.im.model.ImageMessage
import com.jallalia.module.im.model.ImageMessageNew
import com.jallalia.module.im.model.VideoMessage
import com.jallalia.utlis.ToastUtil

/**
 * 将当前图片/视频消息加入加密相册，并在主线程根据上传结果给出提示。
 * 图片类型为 100，视频类型为 200。
 */
internal fun ChatLongPopup.uploadAlbum(album: AlbumBean) {
    // Old-style images upload their local path and new-style images upload their url. A null media
    // field gives null, and any other message type gives Unit; neither matches a status, so no
    // toast is shown.
    val uploadRes: Any? = when (val c = chat) {
        is ImageMessage -> c.imageP?.let { img ->
            UpManager.getInstance().uploadFileToMsg(album.id, 100, img.path, width = img.w, height = img.h)
        }
        is ImageMessageNew -> c.image?.let { img ->
            UpManager.getInstance().uploadFileToMsg(album.id, 100, img.url, width = img.w, height = img.h)
        }
        is VideoMessage -> c.video?.let { vid ->
            UpManager.getInstance().uploadFileToMsg(
                album.id, 200, vid.videoPath, vid.snapshot, vid.duration, vid.w, vid.h, 0
            )
        }
        else -> Unit
    }
    mLaunch(mMain) {
        when (uploadRes) {
            Cons.UP_STATUS_SUSS -> ToastUtil.showShort(R.string.im_added)
            Cons.UP_STATUS_NOT_SPACE -> ToastUtil.showShort(R.string.im_album_no_space)
            Cons.UP_STATUS_ERROR -> ToastUtil.showShort(R.string.im_add_failed)
            // The size-limit status only shows a toast for videos; images over the limit get no
            // message.
            Cons.UP_STATUS_MAX_SIZE -> if (chat is VideoMessage) {
                ToastUtil.showShort(R.string.image_video_limit_50m)
            }
            else -> {}
        }
    }
}
