package com.jallalia.lib.im.websocket.receive

import com.google.gson.JsonObject
import com.jallalia.lib.im.utils.JsonUtils
import org.json.JSONArray
import org.json.JSONObject

/**
 * Reads a JSON object into plain values (numbers stay Int or Long, as org.json reads them).
 */
object JsonHelper {

    /**
     * The object's fields, or null when json is not a JSON object.
     */
    fun parseJsonObject(json: String?): Map<String, Any?>? {
        if (json.isNullOrEmpty()) return null
        return try {
            toMap(JSONObject(json))
        } catch (e: Exception) {
            null
        }
    }

    private fun toMap(obj: JSONObject): Map<String, Any?> {
        val map = LinkedHashMap<String, Any?>()
        obj.keys().forEach { key -> map[key] = toValue(obj.opt(key)) }
        return map
    }

    private fun toValue(value: Any?): Any? = when (value) {
        null, JSONObject.NULL -> null
        is JSONObject -> toMap(value)
        is JSONArray -> (0 until value.length()).map { toValue(value.opt(it)) }
        else -> value
    }
}

/**
 * The fields as a Gson JSON object.
 */
fun Map<String, Any?>.toJsonObject(): JsonObject = JsonUtils.defaultGson.toJsonTree(this).asJsonObject
