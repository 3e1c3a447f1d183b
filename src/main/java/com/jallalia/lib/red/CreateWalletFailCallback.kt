/*
 * Adapts the three-argument error callback to the optional result callback, reporting false plus
 * errMsg; the code and JSON element are dropped.
 */
package com.jallalia.lib.red

import com.google.gson.JsonElement

internal class CreateWalletFailCallback(private val res: ((Boolean, String) -> Unit)?) : (Int, String, JsonElement?) -> Unit {
    override fun invoke(i: Int, errMsg: String, element: JsonElement?) {
        res?.invoke(false, errMsg)
    }
}
