/*
 * Holds a single Long time value, which equality and copy use.
 */
package com.jallalia.im.basic.event

data class EventChatVoiceNextPlay(
    val time: Long
)
