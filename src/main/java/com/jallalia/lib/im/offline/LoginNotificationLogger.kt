package com.jallalia.lib.im.offline

import com.tencent.mars.xlog.Mloger

/**
 * Logs code, message and payload at error level and does nothing else.
 */
private val loginNotificationLogger: (code: Int, msg: String, any: Any) -> Unit = { code, msg, any ->
    Mloger.e("loginNotification :$code $msg  $any")
}
