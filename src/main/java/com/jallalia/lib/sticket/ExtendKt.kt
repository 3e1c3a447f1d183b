/*
 * Unwraps BaseShimo Rx responses into success or failure callbacks, and opens
 * PictureSelectorActivity1 for a result from a picture selection model.
 */
@file:JvmName("ExtendKt")

package com.jallalia.lib.sticket

import android.app.Activity
import android.content.Intent
import com.jallalia.lib.cons.HttpCons
import com.jallalia.lib.sticket.bean.BaseShimo
import com.jallalia.lib.sticket.bean.ShimoApiException
import com.jallalia.lib.sticket.ui.PictureSelectorActivity1
import com.luck.picture.lib.PictureSelectionModel
import com.luck.picture.lib.tools.DoubleUtils
import io.reactivex.Observable
import io.reactivex.disposables.Disposable

/**
 * 简化返回 处理错误
 */
fun <T> subscribeShimo(observable: Observable<BaseShimo<T>>, onSuccess: (res: T) -> Unit, onFail: (code: Int?, msg: String, tag: Any?) -> Unit): Disposable {
    return observable.flatMap {
        when {
            // A non-null code always fails; otherwise success needs meta status 200 and non-null
            // data, so status 200 with null data still errors with code 200.
            it.code != null -> Observable.error(ShimoApiException(it.request, it.code, it.message))
            it.meta != null -> if (it.meta.status == 200 && it.data != null) Observable.just(it) else Observable.error(ShimoApiException(it.request, it.meta.status, it.meta.msg))
            else -> Observable.error(ShimoApiException(it.request, it.code, it.message))
        }
    }.subscribe({
        onSuccess(it.data!!)
    }, {
        if (it is ShimoApiException) {
            // A missing code becomes -1000 and a null message becomes HttpCons.ERROR_NET; the tag
            // is the request, or the exception itself when that is null.
            onFail(it.code ?: -1000, it.message ?: HttpCons.ERROR_NET, it.request ?: it)
        } else {
            onFail(-1000, HttpCons.ERROR_NET, it)
        }
    })
}

fun PictureSelectionModel.forResult1(activity: Activity, requestCode: Int) {
    // Returns early on a fast double click, so rapid taps open only one selector.
    if (DoubleUtils.isFastDoubleClick()) {
        return
    }
    val intent = Intent(activity, PictureSelectorActivity1::class.java)
    activity.startActivityForResult(intent, requestCode)
    activity.overridePendingTransition(com.luck.picture.lib.R.anim.a5, 0)
}
