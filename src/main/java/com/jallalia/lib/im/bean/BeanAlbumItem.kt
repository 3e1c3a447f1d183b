/*
 * Holds one album entry that Gson maps from snake_case JSON keys. Every field has a default, so a
 * missing key leaves an empty string or zero.
 */
package com.jallalia.lib.im.bean

import com.google.gson.annotations.SerializedName

data class BeanAlbumItem(
    @SerializedName("id")
    var id:String = "",
    @SerializedName("moment_id")
    var moment_id:String = "",//动态,朋友圈id
    @SerializedName("type")
    var type:Int = 0,
    @SerializedName("url")
    var url:String = "",
    @SerializedName("meta")
    var meta:String = "",
    @SerializedName("idx")
    var idx:String = ""
)
