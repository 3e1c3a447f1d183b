/*
 * Describes a moment video: nullable URLs, size, duration and frame strings.
 */
package com.jallalia.lib.api.circle

data class BeanMomentVideo (
    val url: String?,
    val snapshotUrl: String?,
    val height: Int,
    val width: Int,
    val duration: Long,
    val frames: List<String>
)
