/*
 * Item counts for the moment album and the public album, plus the public album id.
 */
package com.jallalia.lib.api.circle

import com.google.gson.annotations.SerializedName

data class BeanMomentAlbumInfo(
    @SerializedName("moment_album_item_num") val momentAlbumItemNum: Int = 0,
    @SerializedName("public_album_item_num") val publicAlbumItemNum: Int = 0,
    @SerializedName("public_album_id") val publicAlbumId: Long = 0,
) {
    /**
     * Only the count is checked, so the id is ignored.
     */
    fun hasPublicAlbum() = publicAlbumItemNum != 0
}
