/*
 * Describes one socket request: command, optional method, payload and timeout, plus the callbacks
 * for a reply, a timeout or no network.
 */
package com.jallalia.lib.scoket.task

import android.text.TextUtils
import com.google.gson.GsonBuilder
import com.jallalia.lib.scoket.BeanResponse
import com.jallalia.lib.scoket.BeanResponse2

interface ITaskWrapper {
    val cmdOp: Int //消息命令
    val requestMethod: String? //请求方法
    val param: Any //参数

    /**
     * The key param is always present, while request_method is added only when non-empty; HTML
     * escaping is off, so characters like < stay literal.
     */
    fun getParamJson(): String {
        val body = hashMapOf<String, Any>()
        if (!TextUtils.isEmpty(requestMethod)) body["request_method"] = requestMethod!!
        body["param"] = param
        return GsonBuilder().disableHtmlEscaping().create().toJson(body)
    }
    val outTime: Long //超时时间

    fun onResp(res: BeanResponse?)

    fun onResp2(ddd: BeanResponse2?) {}

    fun onNetTimeOut()

    fun onNetNot()
}
