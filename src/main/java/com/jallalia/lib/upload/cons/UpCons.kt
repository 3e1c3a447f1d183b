package com.jallalia.lib.upload.cons

/**
 * Video limits: the longer edge is scaled down to VIDEO_OUTPUT_MAX_SIZE keeping the aspect ratio,
 * so a 1920x1080 source becomes 960x540.
 */
object UpCons {

    /** Album type desc：相册 */
    const val UP_BUCKET_TYPE_ALBUM = "album"

    /** Chat image type desc：聊天图片 */
    const val UP_BUCKET_TYPE_CHAT_IMG = "mwimg"

    /** chat video type desc: 聊天视频*/
    const val UP_BUCKET_TYPE_CHAT_VIDEO = "mwvid"

    /** chat voice type desc: 聊天音频*/
    const val UP_BUCKET_TYPE_CHAT_VOICE = "mwaud"

    /** sdk upload type desc: sdk上传*/
    const val UP_BUCKET_TYPE_SDK = "mwsimg"

    /**im翻译音频 */
    const val UP_BUCKET_TYPE_CHAT_TRANS_FILE = "mwtrans"

    /** alipay type desc：支付宝 */
    const val UP_DOMAIN_TYPE_ALIPAY = "ali"

    /** qiniu type desc：七牛云 */
    const val UP_DOMAIN_TYPE_QINIU = "qn"

    ///////////////////////////////////////////////////////////////////////////
    // 参数
    ///////////////////////////////////////////////////////////////////////////

    /**
     * 以宽高大的边进行等比例压缩
     */
    const val VIDEO_OUTPUT_MAX_SIZE = 960.0 * 1.0

    /**
     * FrameRate: 每一秒播放的帧数
     */
    const val VIDEO_OUTPUT_BITRATE = 3

    /**
     * Frames per second for the output video.
     */
    const val VIDEO_OUTPUT_FRAME_RATE = 30/*fps*/

}
