package com.jallalia.module.rtcui.event

/**
 * Call state events, posted through RtcEvent together with a BeanRtcMsg when the change carries
 * message data.
 */
enum class RtcEventEnum {
    //主叫者取消
    ON_CALLER_CANCEL,

    //远端人加入
    ON_REMOTE_JOIN_ROOM,

    //被叫方拒绝
    ON_CALLEE_REFUSE,

    //被叫方忙线
    ON_CALLEE_BUSY_LINE,

    //被叫方接通
    ON_CALLEE_ACCEPT,

    //被叫方响铃
    ON_CALLEE_RING,

    //被叫方静默
    ON_CALLEE_SILENT,

    //通话结束
    ON_RTC_END,

    //通话被打断
    ON_RTC_INTERRUPTED,

    //通话报错
    ON_RTC_ERROR,

    //app在前台服务中，进入前台显示界面
    ON_RTC_START_FOREGROUND
}
