package com.jallalia.rtc.core.status

/**
 * 搭配 RtcStatus.ERROR_TRIGGER 的一些补充状态，来查找哪里出错了
 */
enum class RtcMinStatus {
    RTC_NET_BAD,  //通话中网络差
    FROM_OFFLINE, //离线消息导致的错误
}
