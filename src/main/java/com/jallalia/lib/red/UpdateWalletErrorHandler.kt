/*
 * Turns an error callback into back(false, errMsg), dropping the error code and the data.
 */
package com.jallalia.lib.red

import com.google.gson.JsonElement

class UpdateWalletErrorHandler(private val back: (Boolean, String) -> Unit) :
    (Int, String, JsonElement?) -> Unit {

    override fun invoke(errCode: Int, errMsg: String, data: JsonElement?) {
        back(false, errMsg)
    }

}
