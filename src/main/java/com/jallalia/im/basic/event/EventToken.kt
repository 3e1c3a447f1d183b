package com.jallalia.im.basic.event

/**
 * A message frame carried a new token for the conversation.
 */
data class EventToken(var token: String)
