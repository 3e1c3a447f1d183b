/*
 * Success lambda that ignores the result and message, and reports an empty string.
 */
package com.jallalia.lib.im

internal class AddAlbumLimitOnSuccess(private val back: IMDataCallBack<String>) :
    (Any?, String) -> Unit {
    override fun invoke(t: Any?, msg: String) = back.onSuccess("")
}
