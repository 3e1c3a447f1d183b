/*
 * Captures List<JsonElement> as a runtime Type for Gson's op-252 decoding.
 */
package com.jallalia.lib.im.http

import com.google.gson.JsonElement
import com.google.gson.reflect.TypeToken

internal class OfflineGroupMsgTypeTokenA : TypeToken<List<JsonElement>>()
