/*
 * Single-chat mark_read failure callback that logs a fixed line and ignores the error details.
 */
package com.jallalia.module.im.presenter

import com.google.gson.JsonElement
import com.tencent.mars.xlog.Mloger

internal val ChatPresenterMarkReadFailed: (Int, String, JsonElement?) -> Unit = { errCode, errMsg, element ->
    Mloger.i("单聊mark_read标记失败")
}
