package com.jallalia.lib.im.http

import com.google.gson.reflect.TypeToken
import com.google.gson.JsonElement

/**
 * Target type when the next page of single-chat offline messages arrives as a decoded string: one JSON element per message.
 */
class NewOfflineMsgBySingleNextStringType : TypeToken<List<JsonElement>>()
