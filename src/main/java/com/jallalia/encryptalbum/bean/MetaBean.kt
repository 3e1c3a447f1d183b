/*
 * Holds paging metadata from JSON; missing current_page, page_size or total stay zero.
 */
package com.jallalia.encryptalbum.bean

import com.google.gson.annotations.SerializedName

data class MetaBean(
    @SerializedName("current_page")
    var current_page: Int = 0,
    @SerializedName("page_size")
    var page_size: Int = 0,
    @SerializedName("total")
    var total: Int = 0
)
