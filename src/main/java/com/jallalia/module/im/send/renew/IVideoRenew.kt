/*
 * Prepares a video message JSON for sending by parsing it into MsgVideo, uploading the video, and
 * writing the object with the returned paths into newMsg as JSON. Videos whose path lies outside
 * the SDCacheHelper video directory go through uploadLocalVideoFile. Its compression callbacks
 * fill in path, snapshot and a missing duration before the compressed file is uploaded. Videos
 * already in that directory are uploaded directly. back gets true after a successful upload, and
 * false on a parse or upload failure.
 */
package com.jallalia.module.im.send.renew

import android.text.TextUtils
import com.jallalia.im.basic.bean.MsgVideo
import com.jallalia.lib.im.utils.JsonUtils
import com.jallalia.lib.upload.UpEnum
import com.jallalia.lib.upload.utils.file.FileUpLoadUtils
import com.jallalia.lib.utlis.cache.SDCacheHelper
import com.jallalia.module.im.utils.MsgImageUtil

/**
 * 视频消息处理器
 */
class IVideoRenew(msg: String) : IRenew(msg) {
    override fun startMake() {
        // 1. 解析JSON为MsgVideo对象
        val video: MsgVideo? = if (!TextUtils.isEmpty(msg)) {
            try {
                JsonUtils.defaultGson.fromJson(msg, MsgVideo::class.java)
            } catch (e: Exception) {
                e.printStackTrace()
                null
            }
        } else {
            null
        }

        // Empty or unparseable msg fails at once, before any upload.
        if (video == null) {
            back?.invoke(false)
            return
        }

        // 2. 根据视频所在目录处理
        if (!video.videoPath.contains(SDCacheHelper.getInstance().videoPath)) {
            // 不在视频缓存目录中，先压缩再上传
            sendVideoMessageWithLocal(video)
        } else {
            // 视频缓存目录中的视频，直接上传
            sendVideoMessage(video)
        }
    }

    /**
     * 发送视频消息（上传本地视频文件）
     */
    fun sendVideoMessageWithLocal(msgVideo: MsgVideo) {
        FileUpLoadUtils.getInstance()
            .uploadLocalVideoFile(msgVideo.videoPath, object : FileUpLoadUtils.OnUpCallBack {
                override fun onStartCompress(vararg path: String): Long {
                    // path[2], when present, is parsed as the duration; it is used only while
                    // duration is still 0, so a known duration is kept.
                    if (msgVideo.duration == 0 && path.size > 2) {
                        msgVideo.duration = path[2].toInt()
                    }
                    msgVideo.videoPath = path[0]
                    msgVideo.snapshot = path[1]

                    //处理一下方向
                    MsgImageUtil.changeVideoOrientation(msgVideo)

                    return 0
                }

                // This same callback object is passed on with the move flag true, so the video
                // upload's onStartReturnKey, onSuss and onFail land in the handlers below.
                override fun onEndCompress(vararg path: String) {
                    //压缩结束，开始上传视频文件
                    FileUpLoadUtils.getInstance().uploadVideoFile(
                        UpEnum.FILE,
                        path[0],
                        0,
                        true,
                        this
                    )
                }

                // Orientation was already adjusted in onStartCompress, so this only updates path
                // and snapshot.
                override fun onStartReturnKey(vararg path: String): Long {
                    msgVideo.videoPath = path[0]
                    msgVideo.snapshot = path[1]
                    return 0
                }

                // The upload's final paths overwrite the local ones before the object is
                // serialized into newMsg.
                override fun onSuss(vararg path: String) {
                    msgVideo.videoPath = path[0]
                    msgVideo.snapshot = path[1]

                    newMsg = JsonUtils.getJsonStr(msgVideo)
                    back?.invoke(true)

                }

                override fun onFail(errMsg: String) {
                    back?.invoke(false)
                }

            })
    }

    /**
     * 发送视频消息（已存在的视频文件）
     */
    fun sendVideoMessage(msgVideo: MsgVideo, isMove: Boolean = true) {
        // isMove is forwarded unchanged to uploadVideoFile; startMake uses the default true.
        FileUpLoadUtils.getInstance()
            .uploadVideoFile(
                UpEnum.FILE,
                msgVideo.videoPath,
                0,
                isMove,
                object : FileUpLoadUtils.OnUpCallBack {
                    // Orientation is adjusted here after path and snapshot are set, since this
                    // route has no compression callbacks to do it.
                    override fun onStartReturnKey(vararg path: String): Long {
                        msgVideo.videoPath = path[0]
                        msgVideo.snapshot = path[1]

                        //处理一下方向
                        MsgImageUtil.changeVideoOrientation(msgVideo)
                        return 0
                    }

                    override fun onSuss(vararg path: String) {
                        msgVideo.videoPath = path[0]
                        msgVideo.snapshot = path[1]

                        newMsg = JsonUtils.getJsonStr(msgVideo)
                        back?.invoke(true)
                    }

                    override fun onFail(errMsg: String) {
                        back?.invoke(false)
                    }

                })
    }
}
