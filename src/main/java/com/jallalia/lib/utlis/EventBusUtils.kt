/*
 * Thin wrapper over the default EventBus instance; register and unregister check the current state
 * first, so calling them twice changes nothing.
 */
package com.jallalia.lib.utlis

import org.greenrobot.eventbus.EventBus

object EventBusUtils {
    @JvmStatic
    fun register(obj: Any) {
        if (!EventBus.getDefault().isRegistered(obj)) {
            EventBus.getDefault().register(obj)
        }
    }

    @JvmStatic
    fun unregister(obj: Any) {
        if(EventBus.getDefault().isRegistered(obj)) {
            EventBus.getDefault().unregister(obj)
        }
    }

    @JvmStatic
    fun post(event: Any) {
        EventBus.getDefault().post(event)
    }

    @JvmStatic
    fun postSticky(event: Any) {
        // The event is kept for later subscribers until removeSticky is called with it.
        EventBus.getDefault().postSticky(event)
    }

    @JvmStatic
    fun removeSticky(event: Any) {
        EventBus.getDefault().removeStickyEvent(event)
    }
}
