/*
 * Holds two boolean flags, each false unless a value is passed.
 */
package com.jallalia.im.basic.event

data class EventRecordShutDown(val shutUp: Boolean = false, val memberShutUp: Boolean = false)
