/*
 * Tip record parsed by Gson, where the JSON key_word field fills keyword.
 */
package com.jallalia.module.im.dapter.search

import com.google.gson.annotations.SerializedName

data class SearchSecurityTip(
    val id:Int = 0,
    @SerializedName("key_word")
    val keyword: String,
    val content: String
)
