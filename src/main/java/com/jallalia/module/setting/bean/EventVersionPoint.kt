/*
 * Single-Boolean event; as a data class, equality compares b.
 */
package com.jallalia.module.setting.bean

data class EventVersionPoint( val b:Boolean)
