/*
 * Holds a nullable group id that defaults to zero rather than null.
 */
package com.jallalia.im.basic.event

data class EventConversationRes(
    var group: Long? = 0
)
