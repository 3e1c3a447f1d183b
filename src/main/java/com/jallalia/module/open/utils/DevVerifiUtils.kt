/*
 * A lazily created singleton that checks a platform app key through OpenSocketApi.authTs and
 * reports the result to one callback.
 */
package com.jallalia.module.open.utils

import com.blankj.utilcode.util.StringUtils
import com.google.gson.JsonElement
import com.jallalia.module.open.R
import com.jallalia.module.open.bean.BeanAuthTs
import com.jallalia.module.open.http.OpenSocketApi

class DevVerifiUtils {

    companion object {

        @get:JvmName("instance")
        val instance: DevVerifiUtils by lazy {
            DevVerifiUtils()
        }
        @JvmStatic fun getInstance() = instance
    }

    /**
     * 监测 平台key是否存在
     */
    fun checkAppKey(appKey: String, onRes: (code: Int, mes: String) -> Unit) {
        // On failure the server's code and message are passed on; on success the code is always
        // 200 with a localized message, and the returned BeanAuthTs is ignored.
        OpenSocketApi.authTs(appKey).setOnFail { i: Int, errMsg: String, data: JsonElement? ->
            onRes(i, errMsg)
        }.setOnSuss { ts: BeanAuthTs?, msg: String ->
            onRes(200, StringUtils.getString(R.string.dev_plat_corecct))
        }
    }
}
