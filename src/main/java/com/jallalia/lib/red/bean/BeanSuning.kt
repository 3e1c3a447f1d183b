/*
 * Holds one integer and two strings as an immutable data class.
 */
package com.jallalia.lib.red.bean

data class BeanSuning(
    val x: Int,
    val p: String,
    val t: String,
)
