/*
 * Maps image metadata JSON whose capitalized keys each wrap a string under "value", so sizes and
 * dimensions arrive as text.
 */
package com.jallalia.encryptalbum.bean

import com.google.gson.annotations.SerializedName

/**
 * Every field defaults to an empty wrapper, so a missing key leaves no null.
 */
data class OssImgInfo(
    @SerializedName("FileSize")
    var fileSize: OssValue = OssValue(),
    @SerializedName("Format")
    var format: OssValue = OssValue(),
    @SerializedName("ImageHeight")
    var imageHeight: OssValue = OssValue(),
    @SerializedName("ImageWidth")
    var imageWidth: OssValue = OssValue(),
    @SerializedName("ResolutionUnit")
    var resolutionUnit: OssValue = OssValue(),
    @SerializedName("XResolution")
    var xResolution: OssValue = OssValue(),
    @SerializedName("YResolution")
    var yResolution: OssValue = OssValue()
) {
    /**
     * Callers must parse value themselves; empty means absent.
     */
    data class OssValue(
        @SerializedName("value")
        var value: String = ""
    )
}
