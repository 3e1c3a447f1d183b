/*
 * Decodes websocket JSON into generic envelope models whose payload stays an untyped JsonElement,
 * all through the shared JsonUtils.sendGson. Each method builds an anonymous TypeToken subclass so
 * Gson gets the full parameterized type that erasure would drop. The JsonElement overloads let a
 * payload already pulled from an outer envelope be decoded again without turning it back into a
 * string.
 */
package com.jallalia.lib.im.websocket

import com.google.gson.JsonElement
import com.google.gson.reflect.TypeToken
import com.jallalia.lib.im.utils.JsonUtils
import com.jallalia.lib.im.websocket.model.WsRecBody
import com.jallalia.lib.im.websocket.model.WsReceiveMsg
import com.jallalia.lib.im.websocket.model.WsSendBody
import com.jallalia.lib.im.websocket.model.WsSevMsg

object MsgResolve {

    fun fromBodyReceiveJson(body: String?): WsSendBody<JsonElement> {
        val type = object : TypeToken<WsSendBody<JsonElement>>() {}.type
        return JsonUtils.sendGson.fromJson(body, type)
    }

    fun fromBodyReceiveJson(body: JsonElement): WsSendBody<JsonElement> {
        val type = object : TypeToken<WsSendBody<JsonElement>>() {}.type
        return JsonUtils.sendGson.fromJson(body, type)
    }

    fun fromBodyRecJson(body: String): WsRecBody<JsonElement> {
        val type = object : TypeToken<WsRecBody<JsonElement>>() {}.type
        return JsonUtils.sendGson.fromJson(body, type)
    }

    fun fromBodyReceiveMsgJson(data: JsonElement): WsReceiveMsg<JsonElement> {
        val type = object : TypeToken<WsReceiveMsg<JsonElement>>() {}.type
        return JsonUtils.sendGson.fromJson(data, type)
    }

    fun fromBodyCutomerSevMsgJson(data: JsonElement): WsSevMsg<JsonElement> {
        val type = object : TypeToken<WsSevMsg<JsonElement>>() {}.type
        return JsonUtils.sendGson.fromJson(data, type)
    }
}
