/*
 * Gson type token for a List of JsonElement, the same shape as Type1.
 */
package com.jallalia.lib.im.http

import com.google.gson.JsonElement
import com.google.gson.reflect.TypeToken

class GetNewOfflineMsgByGroupWithNextNewSocketTask1Type2 : TypeToken<List<JsonElement>>()
