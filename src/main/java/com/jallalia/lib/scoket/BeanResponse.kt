/*
 * Reply carrying a numeric code, a message and a raw Gson JSON element as data.
 */
package com.jallalia.lib.scoket

import com.google.gson.JsonElement

data class BeanResponse(val code: Int, val msg: String, val data: JsonElement)
