/*
 * Gson model holding a nullable map from keys to JSON element lists, plus a string list.
 */
package com.jallalia.im.basic.bean

import com.google.gson.JsonElement
import com.google.gson.annotations.SerializedName
import java.util.HashMap

data class OfficeMsg(@SerializedName("msg") var msg: HashMap<String, List<JsonElement>>? = HashMap(),
                     @SerializedName("stringss") var stringss: List<String> = emptyList())
