package com.jallalia.rtc.core.status

/**
 * Rtc 整个生命周期的状态
 */
enum class RtcStatus {
    /**
     * 呼叫方流程
     */
    CALLER_SEND_INVITE, //发送邀请,已经创建 Call 对象，现在可以通过 Call 对象, 特定Listener 监听 CallEvent 接收事件 RTC_DECLINE_PUSH 进行挂断, 监听 RTC自定义 CMD_CANCEL 进行挂断 服务器拒绝
    /**
     * Unlike CALLER_SEND_INVITE, there is no Call object yet, so Call-based hangup cannot be used.
     */
    CALLER_WAITING, //等待被叫方接听  没有Call对象
    CALLER_INVITE_TIMEOUT,  //主动取消

    /**
     * 接听方流程
     */
    CALLEE_RINGING,    //响铃,且 Call 对象已创建, 可以通过 Call 对象进行接听挂断操作 但区别在于 挂断时 ，接听方的 hangup 操作的触发的事件 是 RTC_CANCEL, 而呼叫方 是 RTC_CANCELED,由于消息为 RTC 自定义级别消息，因此可以多端互斥
    CALLEE_ACCEPT_INVITE,    //接听成功,  没有Call对象
    CALLEE_REFUSED, // 拒绝 主动
    CALLEE_BUSY, // 拒绝, RtcManager 拒绝

    /**
     * 通话建立过程，主要为 Rtc 加入房间的过程，和房间的持续状态如 进行中，没人说话，等。。。
     */
    RTC_CONNECTING,  //  Rtc SDK 与服务器建立连接中,
    /**
     * RTC_IN_ROOM comes before RTC_CONNECTED: being in the room does not yet mean the connection
     * is complete.
     */
    RTC_IN_ROOM,     //  进入 Rtc 房间
    RTC_CONNECTED,   //  Rtc 建立连接完成

    /**
     * 通话结束，一方挂断引起的触发事件, call?.hangup() 影响事件 RTC_HANGUP / RTC_CANCEL_PUSH / RTC_REFUSE_PUSH IM 消息ACK已发送 并收到 IM 消息(可多端)
     */
    HANGUP_RTC, //呼叫方在已连接上对方后采用 hangup 进行接听，对方收到事件 HANGUP_RTC 并回复ACK，影响事件 RTC_HANGUP / RTC_CANCEL_PUSH / RTC_REFUSE_PUSH
    CANCEL_RTC, //呼叫方等待接听，采用 cancel 取消取消，接听方收到事件 CANCEL_RTC 影响事件 RTC_CANCELED
    REFUSE_RTC, //接听方响铃，采用 cancel 进行拒绝，呼叫方收到事件 REFUSE_RTC 影响事件 RTC_CANCELED

    /**
     * 通话结束, SDK 离开频道
     */
    RTC_END, // RTC 通话在连接状态下结束, 结束转台会由 服务器推到另一端 ， 关闭所有，退出activity
    /**
     * RTC_END and RTC_CANCELED differ only in whether the call had connected; both close the
     * screen.
     */
    RTC_CANCELED, // RTC 通话在等待状态下结束, 收到一些自定义的 rtc 消息来进行结束, 结束状态也会由 服务器推到另一端 ， 关闭所有，退出activity

    /**
     * 错误状态，结合 RtcMinStatus 进行细分错误
     */
    ERROR_TRIGGER,//本地错误 例如呼叫未出现呼叫状态, 关闭所有，退出activity， 无服务器推送
    /**
     * These error states and UNKNOWN get no server push, so the other side learns nothing from
     * them.
     */
    RTC_ERROR_TRIGGER,//本地错误 例如呼叫未出现呼叫状态,rtc通话中，显示通话结束，退出activity， 无服务器推送

    /**
     * 未知状态，有些情况没收到通知
     */
    UNKNOWN, //未知异常 ， 关闭所有，退出activity， 无服务器推送

}
