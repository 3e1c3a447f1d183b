/*
 * Gson-mapped upload service settings for one file type, with one BeanDoMain per service key under
 * "services". Because every constructor parameter has a default, Kotlin also generates a
 * no-argument constructor, so a key missing from the JSON still leaves a fresh non-null value.
 */
package com.jallalia.lib.upload.bean

import com.google.gson.annotations.SerializedName

data class BeanFileService(
    @SerializedName("file_type")
    var fileType: String = "",

    @SerializedName("services")
    var services: Services = Services()
) {
    /**
     * Eight service slots, each bound to a snake-case JSON key, such as sdk_img to sdkImg.
     */
    data class Services(
        @SerializedName("album")
        var album: BeanDoMain = BeanDoMain(),

        @SerializedName("group_album")
        var groupAlbum: BeanDoMain = BeanDoMain(),

        @SerializedName("audio")
        var audio: BeanDoMain = BeanDoMain(),

        @SerializedName("file")
        var file: BeanDoMain = BeanDoMain(),

        @SerializedName("img")
        var img: BeanDoMain = BeanDoMain(),

        @SerializedName("sdk_img")
        var sdkImg: BeanDoMain = BeanDoMain(),

        @SerializedName("video")
        var video: BeanDoMain = BeanDoMain(),

        @SerializedName("moments")
        var moments: BeanDoMain = BeanDoMain(),
    )
}
