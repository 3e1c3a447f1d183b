/*
 * Turns a picker result intent into outgoing image and video messages for the conversation the
 * activity shows. Each selected item is classified by reading its file header, with the mime type
 * as a fallback. Images become MsgImage carrying the original-size flag, and videos become
 * MsgVideo. All items are gathered into two lists before anything is sent, so images are sent
 * before videos whatever the selection order.
 */
package com.jallalia.module.im.ui.chat

import com.luck.picture.lib.editPath
import com.luck.picture.lib.finalPath
import android.content.Intent
import android.os.Build

import com.blankj.utilcode.util.ImageUtils
import com.jallalia.im.basic.bean.MsgImage
import com.jallalia.im.basic.bean.MsgVideo
import com.jallalia.lib.extend.toInt
import com.jallalia.lib.im.utils.JsonUtils
import com.jallalia.module.im.send.MessageClient
import com.jallalia.module.im.utils.MsgImageUtil
import com.luck.picture.lib.PictureSelector
import com.tencent.mars.xlog.Mloger

/**
 * ChatActivity onActivityResult Handler
 *
 */
internal class ChatActivityResultHandler(
        private val data: Intent?,
        private val activity: ChatActivity
) {

    fun handle() {
        // 图片、视频选择结果回调
        val selectList = PictureSelector.obtainMultipleResult(data)

        Mloger.d("RESULT_TYPE_PICTURE selectList = ${selectList.size}")
        selectList.forEach { media ->
            Mloger.d("media-> $media")
            Mloger.i("是否压缩:" + media.isCompressed)
            Mloger.i("压缩:" + media.compressPath)
            Mloger.i("原图:" + media.path)
            Mloger.i("是否裁剪:" + media.isCut)
            Mloger.i("裁剪:" + media.cutPath)
            Mloger.i("是否开启原图:" + media.isOriginal)
            Mloger.i("原图路径:" + media.originalPath)
            Mloger.i("图片编辑图片:" + media.editPath)
            Mloger.i("Android Q 特有Path:" + media.androidQToPath)
            Mloger.i("mineType:" + media.mimeType)
        }
        //是否原图
        val isOriginal = data?.getBooleanExtra("isOriginal", false) ?: false

        val listMsgImage = ArrayList<MsgImage>()
        val listMsgVideo = ArrayList<MsgVideo>()

        // Classification runs once per item, and items are kept in selection order within each
        // list.
        selectList.forEach { media ->
            //判断文件类型
            val imageType = when {
                // An mp4 skips header reading, so it is always classified by its mime type below.
                media.mimeType == "video/mp4" -> ImageUtils.ImageType.TYPE_UNKNOWN
                // On Android Q and later the header is read from androidQToPath; older releases
                // read finalPath.
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q -> ImageUtils.getImageType(media.androidQToPath)
                else -> ImageUtils.getImageType(media.finalPath)
            }

            Mloger.d("imageType:$imageType")

            // An unrecognised header falls back to the mime type. Items that are neither "image…"
            // nor "video…" are dropped without a message.
            val pictureType = if (imageType == ImageUtils.ImageType.TYPE_UNKNOWN) {
                // Example: a video/quicktime item whose header is unknown keeps "video/quicktime"
                // and takes the video branch.
                media.mimeType
            } else {
                "image/$imageType"
            }

            Mloger.d("pictureType:$pictureType")

            //根据mime type 区分文件类型
            if (pictureType.startsWith("image")) {
                // The image message always points at finalPath, even on Q. The isOriginal flag is
                // converted with the toInt extension.
                val msgImage = MsgImage(media.finalPath, media.width, media.height, media.size, isOriginal.toInt())
                Mloger.d("msgImage1:$msgImage")

                // MsgImageUtil.changeOrientation receives the message before it is queued; the
                // logs on either side record its state before and after.
                msgImage.apply { MsgImageUtil.changeOrientation(this) }

                Mloger.d("msgImage2:$msgImage")
                listMsgImage.add(msgImage)


            } else if (pictureType.startsWith("video")) {
                // On Q and later the Q path is preferred, but an empty one falls back to
                // finalPath. Below Q, finalPath is used either way.
                val videoPath =
                        when {
                            Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q -> media.androidQToPath
                            else -> media.finalPath
                        }.ifEmpty { media.finalPath }

                val msgVideo = MsgVideo(videoPath, media.duration.toInt(), "")
                Mloger.d("msgVideo:$msgVideo")

                listMsgVideo.add(msgVideo)

            }

        }

        // Sending starts only after every item is classified. It requires the activity's identify
        // and type to be set, since both are forced with !!.
        listMsgImage.forEach {
            MessageClient.with(activity.identify!!, activity.type!!)
                    .asImageMsg(JsonUtils.getJsonStr(it), isOriginal).send()
        }
        // Each video builds its own MessageClient for the same conversation and passes the width
        // and height stored in its MsgVideo.
        listMsgVideo.forEach {
            MessageClient.with(activity.identify!!, activity.type!!)
                    .asVideo(it.videoPath, it.duration, true, it.w, it.h).send()
        }
        // Both lists are local to this call, so nothing carries over to the next picker result.
        listMsgImage.clear()
        listMsgVideo.clear()
    }
}
