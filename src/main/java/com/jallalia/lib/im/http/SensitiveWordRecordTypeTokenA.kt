/*
 * Gives Gson the List<String> type for decoded op-252 payloads.
 */
package com.jallalia.lib.im.http

import com.google.gson.reflect.TypeToken

internal class SensitiveWordRecordTypeTokenA : TypeToken<List<String>>()
