/*
 * Holds one chat background choice with its selection and add flags.
 */
package com.jallalia.lib.bean

data class BeanChatBg(
    val bgRes: String = "",
    val isCus: Boolean? = false,
    val name: String? = "",
    var select: Boolean = false,
    var add: Boolean = false
)
