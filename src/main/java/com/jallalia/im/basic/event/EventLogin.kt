/*
 * Holds an integer code that defaults to 0 and a message that defaults to null.
 */
package com.jallalia.im.basic.event

data class EventLogin(var code: Int = 0, var msg: String? = null)
