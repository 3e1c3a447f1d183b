/*
 * Gives typed access to LiveEventBus channels by key, with a fixed untyped channel under
 * "group_know_result"; the property exists for Kotlin callers, and its getter is renamed so it
 * does not clash on the JVM with getFollowEvent().
 */
package com.jallalia.lib.utlis

import com.jallalia.lib.utlis.liveeventbus.LiveEventBus

object EventHelper {

    inline fun <reified T> getEvent(key: String) = LiveEventBus
            .get().with(key, T::class.java)

    @get:JvmName("followEvent") val followEvent get() = getFollowEvent()
    fun getFollowEvent(): LiveEventBus.Observable<Any> {
        return LiveEventBus
            .get().with("group_know_result", Any::class.java)
    }
}
