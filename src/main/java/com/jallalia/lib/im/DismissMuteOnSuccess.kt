/*
 * Success lambda that ignores the data and message, and reports an empty string.
 */
package com.jallalia.lib.im

internal class DismissMuteOnSuccess(private val back: IMDataCallBack<String>) :
    (Any?, String) -> Unit {
    override fun invoke(data: Any?, msg: String) = back.onSuccess("")

}
