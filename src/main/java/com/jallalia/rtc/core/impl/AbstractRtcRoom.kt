/*
 * Base room that holds a copy-on-write listener list. Subclasses report progress through
 * exportRoomStatus and failures through exportRoomError; each notifies every listener in the order
 * it was added.
 */
package com.jallalia.rtc.core.impl

import com.jallalia.rtc.core.IRoomStatusListener
import com.jallalia.rtc.core.IRtcRoom
import com.jallalia.rtc.core.error.RtcError

import java.util.concurrent.CopyOnWriteArrayList

abstract class AbstractRtcRoom : IRtcRoom {

    protected val mRoomListener = CopyOnWriteArrayList<IRoomStatusListener>()

    override fun addRoomStatusListener(listener: IRoomStatusListener) {
        // A listener that is already registered is not added again.
        if (!mRoomListener.contains(listener)) {
            mRoomListener.add(listener)
        }
    }

    override fun removeRoomStatusListener(listener: IRoomStatusListener) {
        mRoomListener.remove(listener)
    }

    protected fun exportRoomStatus(action: (IRoomStatusListener) -> Unit) {
        // Iterates over a snapshot, so a listener can remove itself during its callback.
        mRoomListener.forEach {
            action.invoke(it)
        }
    }

    protected fun exportRoomError(error: RtcError) {
        mRoomListener.forEach {
            it.onError(error)
        }
    }

    override fun dispose() {
        // Removes the listeners but does not leave the room.
        mRoomListener.clear()
    }
}
