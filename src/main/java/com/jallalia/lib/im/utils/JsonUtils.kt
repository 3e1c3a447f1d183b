package com.jallalia.lib.im.utils

import com.google.gson.Gson
import com.google.gson.GsonBuilder

/**
 * Gson instances of the IM module, shared instead of building one per message.
 */
object JsonUtils {

    /**
     * Reads what comes from the server and the database.
     */
    @JvmField
    val defaultGson: Gson = Gson()

    /**
     * Writes what goes out on the socket. HTML escaping is off, so characters such as <, > and =
     * stay literal in the bodies.
     */
    @JvmField
    val sendGson: Gson = GsonBuilder().disableHtmlEscaping().create()

    @JvmStatic
    fun getDefaultGson(): Gson = defaultGson

    @JvmStatic
    fun getSendGson(): Gson = sendGson

    /**
     * Serialises a message body or request object with the send Gson.
     */
    @JvmStatic
    fun getJsonStr(any: Any?): String = sendGson.toJson(any)
}
