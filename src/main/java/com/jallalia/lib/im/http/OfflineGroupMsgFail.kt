/*
 * Resumes a suspended coroutine with an MOErrorException built from the failure code and message,
 * ignoring the element argument.
 */
package com.jallalia.lib.im.http

import com.google.gson.JsonElement
import com.jallalia.lib.http.MOErrorException

import kotlinx.coroutines.CancellableContinuation

import kotlin.coroutines.resumeWithException

internal class OfflineGroupMsgFail(private val cont: CancellableContinuation<List<JsonElement>?>) : (Int, String, JsonElement?) -> Unit {
    override fun invoke(code: Int, errMsg: String, element: JsonElement?) {
        // Any JsonElement passed in is dropped, so a caller of the coroutine sees only the code
        // and message.
        cont.resumeWithException(MOErrorException(code, errMsg))
    }
}
