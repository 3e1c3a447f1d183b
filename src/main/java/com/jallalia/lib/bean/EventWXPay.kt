/*
 * Holds a nullable Int code and error string, both null when omitted.
 */
package com.jallalia.lib.bean

data class EventWXPay(
    var code: Int? = null,
    var errStr: String? = null
)
