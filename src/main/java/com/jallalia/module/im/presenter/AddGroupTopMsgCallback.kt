package com.jallalia.module.im.presenter

import com.google.gson.JsonElement
import com.jallalia.lib.utlis.ToastUtil

//置顶
object AddGroupTopMsgCallback : (Int, String, JsonElement?) -> Unit {
    override fun invoke(errCode: Int, msg: String, jsonElement: JsonElement?) {
        kotlin.run {
            ToastUtil.showShort(msg)
        }
    }
}
