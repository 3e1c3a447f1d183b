/*
 * Image record with an optional url, plus height, width and size.
 */
package com.jallalia.lib.api.circle

data class BeanMomentImage(
    val url: String?,
    val height: Int,
    val width: Int,
    val size: Long,
)
