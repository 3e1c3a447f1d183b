/*
 * Holds one group album entry read by Gson from snake_case JSON keys; Serializable lets the whole
 * object, its image list included, pass through Java serialization.
 */
package com.jallalia.im.basic.bean

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class BeanGroupAlbum(
    @SerializedName("album_id") val albumId: Long,
    @SerializedName("group_id") val groupId: Long,
    @SerializedName("user_id") val userId: Long,
    @SerializedName("user_name") val userName: String,
    @SerializedName("user_icon") val userIcon: String,
    @SerializedName("create_time") val createTime: String,
    val images: MutableList<BeanImg>,
    val content: String,
) : Serializable
