/*
 * Event holding a mutable success flag that receivers may reassign.
 */
package com.jallalia.lib.api.bean

data class EventBecomeVIP(var success: Boolean)
