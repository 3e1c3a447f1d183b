/*
 * Turns a success callback into a coroutine resume and drops the message text.
 */
package com.jallalia.lib.im.http

import com.google.gson.JsonElement

import kotlinx.coroutines.CancellableContinuation

import kotlin.coroutines.resume

internal class OfflineGroupMsgResume(private val cont: CancellableContinuation<List<JsonElement>?>) : (Any?, String) -> Unit {

    @Suppress("UNCHECKED_CAST")
    override fun invoke(data: Any?, msg: String) {
        // The cast only checks that data is a List or null, because element types are erased.
        cont.resume(data as List<JsonElement>?)
    }
}
