/*
 * Holds one mutable Boolean status; reassigning it changes the equals and hashCode results.
 */
package com.jallalia.lib.bean

data class EventNetWork(
    var status: Boolean
)
