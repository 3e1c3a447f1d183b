/*
 * Group mark_read failure callback that logs one fixed line and ignores its code, message and
 * payload.
 */
package com.jallalia.module.im.presenter

import com.google.gson.JsonElement
import com.tencent.mars.xlog.Mloger

internal val ChatPresenterGroupMarkReadFailed: (Int, String, JsonElement?) -> Unit = { errCode, errMsg, element ->
    Mloger.i("群聊mark_read标记失败")
}
