/*
 * Group mark_read success callback that logs a fixed line and ignores its arguments.
 */
package com.jallalia.module.im.presenter

import com.tencent.mars.xlog.Mloger

internal val ChatPresenterGroupMarkReadSucceeded: (Int?, String) -> Unit = { result, msg ->
    Mloger.i("群聊mark_read标记成功")
}
