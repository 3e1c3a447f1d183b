package com.jallalia.module.im.presenter

import com.google.gson.JsonElement

object BothClearSuccessCallback : (Int, String, JsonElement?) -> Unit {
    override fun invoke(errCode: Int, msg: String, jsonElement: JsonElement?) {
        kotlin.run {
        }
    }
}
