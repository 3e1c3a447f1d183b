/*
 * Gson type token describing a list of raw JsonElement items.
 */
package com.jallalia.lib.im.http

import com.google.gson.JsonElement
import com.google.gson.reflect.TypeToken

class GetNewOfflineMsgByGroupWithNextNewSocketTask1Type1 : TypeToken<List<JsonElement>>()
