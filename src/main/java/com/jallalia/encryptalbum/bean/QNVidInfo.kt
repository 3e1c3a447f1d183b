/*
 * Maps video metadata JSON into overall format figures and per-stream dimensions.
 */
package com.jallalia.encryptalbum.bean

import com.google.gson.annotations.SerializedName

/**
 * A missing streams key leaves an empty list to iterate.
 */
data class QNVidInfo(
    @SerializedName("format")
    var format: Format = Format(),
    @SerializedName("streams")
    var streams: List<Stream> = emptyList()
) {
    /**
     * Duration and size are text and need parsing before arithmetic.
     */
    data class Format(
        @SerializedName("duration")
        var duration: String = "",
        @SerializedName("size")
        var size: String = ""
    )

    /**
     * Width and height stay zero when the JSON omits them.
     */
    data class Stream(
        @SerializedName("codec_type")
        var codecType: String = "",
        @SerializedName("height")
        var height: Int = 0,
        @SerializedName("width")
        var width: Int = 0
    )
}
