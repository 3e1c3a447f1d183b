/*
 * Failure callback that ignores its error code, message and payload.
 */
package com.jallalia.module.im.presenter

import com.google.gson.JsonElement

internal val ChatPresenterScreenshotFailedCallback: (Int, String, JsonElement?) -> Unit = { errCode, errMsg, element ->
}
