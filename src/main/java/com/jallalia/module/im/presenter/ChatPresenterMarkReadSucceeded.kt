/*
 * Single-chat mark_read success callback that logs a fixed line and leaves its arguments unused.
 */
package com.jallalia.module.im.presenter

import com.tencent.mars.xlog.Mloger

internal val ChatPresenterMarkReadSucceeded: (Int?, String) -> Unit = { result, msg ->
    Mloger.i("单聊mark_read标记成功")
}
