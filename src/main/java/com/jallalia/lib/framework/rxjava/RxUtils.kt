/*
 * Helpers for RxJava 2: reuse or recreate a CompositeDisposable, and wrap a blocking call as a
 * lazily run Observable. compose runs work on the io scheduler and delivers on the Android main
 * thread, while composeThread keeps delivery on io.
 */
package com.jallalia.lib.framework.rxjava

import io.reactivex.Observable
import io.reactivex.ObservableTransformer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.Callable

object RxUtils {

    /**
     * Returns a fresh CompositeDisposable for null or a disposed one, because a disposed container
     * disposes anything added to it later.
     */
    @JvmStatic
    fun getNewCompositeSubIfUnSubscribed(subscription: CompositeDisposable?): CompositeDisposable? {
        return if (subscription == null || subscription.isDisposed) {
            CompositeDisposable()
        } else subscription
    }

    @JvmStatic
    fun unsubscribeIfNotNull(subscription: CompositeDisposable?) {
        subscription?.dispose()
        subscription?.clear()
    }

    fun <T> toRx(funtion: () -> T) = wrap(funtion)

    fun <T> wrap(funtion: () -> T) = defer { funtion() }

    /**
     * The call runs again on each subscription, and an Exception it throws becomes onError instead
     * of escaping subscribe.
     */
    fun <T> defer(call: Callable<T>): Observable<T> {
        return Observable.defer {
            try {
                Observable.just(call.call())
            } catch (e: Exception) {
                Observable.error(e)
            }
        }
    }

    @JvmStatic
    fun <T> compose(): ObservableTransformer<T, T> {
        return ObservableTransformer { observable ->
            observable.subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .unsubscribeOn(Schedulers.io())
        }
    }

    @JvmStatic
    fun <T> composeThread(): ObservableTransformer<T, T> {
        return ObservableTransformer { observable -> observable.subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io()) }
    }
}
