/*
 * Immutable holder of three integer values, each defaulting to zero when omitted.
 */
package com.jallalia.module.im.bean

data class BeanBanner(
    val jsonRes: Int = 0,
    val titleRes: Int = 0,
    val subTitleRes: Int = 0,
)
