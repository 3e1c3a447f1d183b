/*
 * Sends an error from the first group red packet request to client.getRedFail with only the
 * message, dropping the code and element.
 */
package com.jallalia.lib.red

import com.google.gson.JsonElement

internal class OpenGroupRedFirstErrorCallback(private val client: WalletClient) : (Int, String, JsonElement?) -> Unit {
    override fun invoke(i: Int, errMsg: String, element: JsonElement?) {
        client.getRedFail(errMsg)
    }
}
