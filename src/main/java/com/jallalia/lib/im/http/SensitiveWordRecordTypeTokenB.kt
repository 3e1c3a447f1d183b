/*
 * Gives Gson the List<String> type for replies that are not op 252.
 */
package com.jallalia.lib.im.http

import com.google.gson.reflect.TypeToken

internal class SensitiveWordRecordTypeTokenB : TypeToken<List<String>>()
