/*
 * Pairs a payload of any type with text, and is covariant in T.
 */
package com.jallalia.lib.api.circle

data class BeanMomentContent<out T>(
    val data: T,
    val text: String
)
