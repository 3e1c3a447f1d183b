/*
 * The code and state fields default to empty strings, while status must always be given.
 */
package com.jallalia.lib.bean

data class EventWX(
    var code: String = "",
    var state: String = "",
    var status: Int
)
