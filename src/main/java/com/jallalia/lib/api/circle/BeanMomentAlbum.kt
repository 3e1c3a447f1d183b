/*
 * A page of moment media items together with its Meta.
 */
package com.jallalia.lib.api.circle

import com.google.gson.annotations.SerializedName

data class BeanMomentAlbum(
    @SerializedName("items") val items: List<BeanMomentMedia> = emptyList(),
    @SerializedName("meta") val meta: Meta = Meta()
)
