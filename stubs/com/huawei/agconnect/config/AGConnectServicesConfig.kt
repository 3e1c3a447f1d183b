// Stand-in for Huawei AppGallery Connect (com.huawei.agconnect.config.AGConnectServicesConfig, not served): reads the
// app's agconnect-services.json from its assets; getString takes a path of keys separated by '/' ("client/app_id").
package com.huawei.agconnect.config

import android.content.Context
import org.json.JSONObject

class AGConnectServicesConfig private constructor(private val json: JSONObject?) {

    fun getString(path: String): String? {
        var node: Any? = json ?: return null
        for (key in path.trim('/').split('/')) {
            node = (node as? JSONObject)?.opt(key) ?: return null
        }
        return node?.toString()
    }

    companion object {
        @JvmStatic
        fun fromContext(context: Context): AGConnectServicesConfig {
            val json = try {
                context.assets.open("agconnect-services.json").bufferedReader().use { JSONObject(it.readText()) }
            } catch (e: Exception) {
                null
            }
            return AGConnectServicesConfig(json)
        }
    }
}
