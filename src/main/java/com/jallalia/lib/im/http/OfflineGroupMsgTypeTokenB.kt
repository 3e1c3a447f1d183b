/*
 * Captures List<JsonElement> for Gson when parsing replies that are not op 252.
 */
package com.jallalia.lib.im.http

import com.google.gson.JsonElement
import com.google.gson.reflect.TypeToken

internal class OfflineGroupMsgTypeTokenB : TypeToken<List<JsonElement>>()
