package com.jallalia.lib.utlis.liveeventbus

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer

/**
 * An event bus of named channels, each a LiveData: get().with(key, type) gives the channel of key,
 * the same one for every caller. A value posted to a channel reaches its observers on the main
 * thread; a sticky observer also gets the last value posted before it registered.
 */
class LiveEventBus private constructor() {

    private val bus = HashMap<String, Observable<*>>()

    companion object {
        private val DEFAULT_BUS = LiveEventBus()

        @JvmStatic
        fun get(): LiveEventBus = DEFAULT_BUS
    }

    @Suppress("UNCHECKED_CAST")
    fun <T> with(key: String, type: Class<T>): Observable<T> = synchronized(bus) {
        bus.getOrPut(key) { Observable<T>() } as Observable<T>
    }

    class Observable<T> internal constructor() {

        private val liveData = MutableLiveData<T>()

        /** Posts value from any thread; observers get it on the main thread. */
        fun postValue(value: T) {
            liveData.postValue(value)
        }

        /** Observes until removeObserver, starting with the last value posted, if any. Main thread only. */
        fun observeStickyForever(observer: Observer<T>) {
            liveData.observeForever(observer)
        }

        fun removeObserver(observer: Observer<T>) {
            liveData.removeObserver(observer)
        }
    }
}
