/*
 * Holds one read-only Boolean flag, compared by value in equality.
 */
package com.jallalia.im.basic.event

data class EventControlSecretEnable(
    val enable: Boolean
)
