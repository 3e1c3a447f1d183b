/*
 * Gathers RxJava subscriptions into one CompositeDisposable that is created on demand and released
 * by rxJavaDispose. This lets the owner cancel them all together and keep subscribing afterwards.
 */
package com.jallalia.lib.base

import com.jallalia.lib.framework.rxjava.RxUtils
import com.jallalia.lib.utlis.LogUtil
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

interface IRxJavaLifecycle {
    var mCompositeSubscription: CompositeDisposable?

    fun addSubscribe(subscription: Disposable) {
        LogUtil.e("subscription---------------------------$mCompositeSubscription")
        if (mCompositeSubscription == null) {
            // Reached only when the field is null, so the field may start out as null.
            mCompositeSubscription = RxUtils.getNewCompositeSubIfUnSubscribed(mCompositeSubscription)
        }
        LogUtil.e("subscription2---------------------------$mCompositeSubscription")
        mCompositeSubscription?.add(subscription)
    }

    fun rxJavaDispose() {
        LogUtil.e("rxJavaDispose---------------------------$mCompositeSubscription")
        // The field is set to null here, so addSubscribe creates a new container when
        // the field is null.
        RxUtils.unsubscribeIfNotNull(mCompositeSubscription)
        mCompositeSubscription = null
    }
}
