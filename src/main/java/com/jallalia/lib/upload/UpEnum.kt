package com.jallalia.lib.upload

/**
 * Category of an upload, telling callers which kind of file is sent.
 */
enum class UpEnum {
    SDK,
    AVATAR,//头像
    GROUP_AVATAR,//群头像
    REMARK_AVATAR,//备注头像
    CHATIMG,//聊天图片
    CHATVIDEO,//聊天视频
    CHATVOICE,//聊天录音
    CHAT_FILE,//聊天文件
    TRANSFILE,
    ALBUM,//相册
    GROUP_CHATIMG,//群聊天图片
    GROUP_CHATVIDEO,//群聊天视频
    GROUP_CHATVOICE,//群聊天录音
    GROUP_CHAT_FILE,//群聊天文件
    GROUP_ALBUM,//群相册
    MOMENTS,//朋友圈
    ERROR_LOG, // 错误日志文件
    COMPLAIN,//投诉
    FILE,
    COLLECTION//收藏
}
