/*
 * Carries album paging counts from JSON. A missing key leaves that count at zero.
 */
package com.jallalia.lib.im.bean

import com.google.gson.annotations.SerializedName

data class BeanAlbumMeta(

    @SerializedName("total")
    var total:Int = 0,
    @SerializedName("current_page")
    var current_page:Int = 0,
    @SerializedName("page_size")
    var page_size:Int = 0
)
