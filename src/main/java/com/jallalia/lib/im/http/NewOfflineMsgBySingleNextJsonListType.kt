/*
 * Gson type token capturing List<JsonElement> for deserializing JSON arrays reflectively.
 */
package com.jallalia.lib.im.http

import com.google.gson.JsonElement
import com.google.gson.reflect.TypeToken

class NewOfflineMsgBySingleNextJsonListType : TypeToken<List<JsonElement>>()
