package com.jallalia.lib.bean

import java.io.Serializable

/**
 * Every switch defaults on; no serialVersionUID, so field changes break stored copies.
 */
data class NoticeSet(
    //新消息提醒
    var gate: Boolean = true,
    //声音
    var sound: Boolean = true,
    //震动
    var vibration: Boolean = true,
    //戳一戳
    var poke: Boolean = true,
    //显示详情
    var detail: Boolean = true,
    //呼叫铃声
    var callSound: Boolean = true,
    //呼叫震动
    var callVibration: Boolean = true,
) :
    Serializable {
    // 是否弹出通知: the new-message switch (gate) that the notice settings screen writes
    val pushNotice: Boolean get() = gate
}
