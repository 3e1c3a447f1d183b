/*
 * Wraps the optional response object that ServicesStub parses from sequenced socket messages.
 */
package com.jallalia.lib.scoket

data class BeanData(
    val response: BeanResponse?
)
