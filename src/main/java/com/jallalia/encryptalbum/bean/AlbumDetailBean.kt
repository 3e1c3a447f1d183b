/*
 * Carries one album item mapped by Gson from JSON. Every field has a default, so absent keys leave
 * zero or empty values. It is Serializable so the whole object can be passed on, and isVideo
 * classifies the item from type.
 */
package com.jallalia.encryptalbum.bean

import com.google.gson.annotations.SerializedName
import com.jallalia.encryptalbum.enum_.UploadStatus
import java.io.Serializable

data class AlbumDetailBean(
    @SerializedName("id") var id: Long = 0L,
    @SerializedName("album_id") var album_id: Long = 0L,
    @SerializedName("owner_id") var owner_id: Long = 0L,
    @SerializedName("type") var type: Int = 0,
    @SerializedName("src") var src: String = "",
    @SerializedName("size") var size: Long = 0L,
    @SerializedName("upload_at") var upload_at: Long = 0L,
    @SerializedName("width") var width: Int = 0,
    @SerializedName("height") var height: Int = 0,
    @SerializedName("cover_src") var cover_src: String = "",
    @SerializedName("date_str") var date_str: String = "",
    @SerializedName("video_len") var video_len: Int = 0,
    @SerializedName("status") var status: Int = 0,
    @SerializedName(value = "is_cover ", alternate = ["is_cover"]) var is_cover: Int = 0,
    var uploadStatus: UploadStatus = UploadStatus.upSuss,
    var dbId:Long = 0L//数据库id
):Serializable{
    fun isVideo():Boolean{
        // Only a type of exactly 200 counts as video; the default 0 and any other value return
        // false.
        return type == 200
    }
}
