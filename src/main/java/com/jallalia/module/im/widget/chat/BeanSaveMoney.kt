/*
 * Immutable holder for five values: menu, menu_type, word, pic and url.
 */
package com.jallalia.module.im.widget.chat

data class BeanSaveMoney(
    val menu: String,
    val menu_type: Int,
    val word: String,
    val pic: String,
    val url: String
)
