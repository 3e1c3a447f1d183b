/*
 * Immutable holder of an image url string and four integer fields, defaulting to zero.
 */
package com.jallalia.module.im.bean

data class BeanFavoriteSearchImg(
    val h: Int = 0,
    val o: Int = 0,
    val s: Int = 0,
    val url: String = "",
    val w: Int = 0
)
