/*
 * Wraps an untyped nullable payload, so receivers must check its type.
 */
package com.jallalia.im.basic.event

data class EventConversationDataChanged(
    var any: Any?
)
