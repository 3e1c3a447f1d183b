package com.jallalia.lib.im.utils

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.jallalia.im.basic.enums.chat.IMAdShareType
import com.jallalia.im.basic.enums.chat.IMConversationType
import com.jallalia.im.basic.enums.chat.IMElemType
import com.jallalia.im.basic.enums.chat.IMShareType
import com.jallalia.im.basic.enums.chat.IMSpecialType
import com.jallalia.im.basic.enums.chat.IMSystemType
import com.jallalia.lib.gson.GsonSerializer

/**
 * Gson instances of the IM module, shared instead of building one per message.
 */
object JsonUtils {

    /** The IM enums travel as their numbers (GsonEnum), on the socket and in the database alike. */
    private fun builder(): GsonBuilder = GsonBuilder()
        .registerTypeAdapter(IMConversationType::class.java, GsonSerializer(IMConversationType.NONE))
        .registerTypeAdapter(IMElemType::class.java, GsonSerializer(IMElemType.Text))
        .registerTypeAdapter(IMSystemType::class.java, GsonSerializer(IMSystemType.Red))
        .registerTypeAdapter(IMSpecialType::class.java, GsonSerializer(IMSpecialType.Moment))
        .registerTypeAdapter(IMShareType::class.java, GsonSerializer(IMShareType.Web))
        .registerTypeAdapter(IMAdShareType::class.java, GsonSerializer(IMAdShareType.WeChatAd))

    /**
     * Reads what comes from the server and the database.
     */
    @JvmField
    val defaultGson: Gson = builder().create()

    /**
     * Writes what goes out on the socket. HTML escaping is off, so characters such as <, > and =
     * stay literal in the bodies.
     */
    @JvmField
    val sendGson: Gson = builder().disableHtmlEscaping().create()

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
