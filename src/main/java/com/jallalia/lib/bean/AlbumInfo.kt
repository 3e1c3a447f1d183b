/*
 * Mutable Gson model of one album media item, holding a type code, source, size, pixel dimensions,
 * cover source and video length; var fields allow updates after parsing.
 */
package com.jallalia.lib.bean

import com.google.gson.annotations.SerializedName

data class AlbumInfo(

        @SerializedName("type")
        var type: Int = 0,

        @SerializedName("src")
        var src: String = "",

        @SerializedName("size")
        var size: Long = 0,

        @SerializedName("width")
        var width: Int = 0,

        @SerializedName("height")
        var height: Int = 0,

        @SerializedName("cover_src")
        var cover_src: String = "",

        @SerializedName("video_len")
        var video_len: Int = 0

)
