package com.jallalia.im.basic.bean

/**
 * Deprecated in favour of BeanRtcMsg. time stays 0 until the receiver has answered, and voiceLen
 * uses -1 when unset.
 */
@Deprecated("",ReplaceWith("BeanRtcMsg"))
data class MsgCall(
    /** 房间号 */
    var room: String = "",
    /** token */
    var token: String = "",
    /** 状态 1发起通话 2接收方已到达 3接收方已接听  4发送方取消 5接收方已拒绝 6通话结束 7服务拒绝 8无响应 9 接收方呼叫中已繁忙   */
    var status: Int = 0,
    /** 时间 毫秒 对应状态 接收方已接听到达的时候才会返回这个字段  */
    var time: Long = 0,
    var rtcId: String = "",
    var isMute: Boolean = false,
    var voiceLen: Long = -1,
    /** 是否需要回调msg 用于多设备*/
    var needCallBack: Boolean = false,
) {
}
