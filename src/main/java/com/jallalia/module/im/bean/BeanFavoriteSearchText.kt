/*
 * Immutable holder of two strings and a resend flag, defaulting to empty and false.
 */
package com.jallalia.module.im.bean

data class BeanFavoriteSearchText(
    val bigUrl: String = "",
    val content: String = "",
    val isReSend: Boolean = false

)
