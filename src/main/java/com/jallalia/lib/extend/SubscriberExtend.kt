/*
 * Turns Rx streams of response beans into callbacks by splitting each emitted item on its body
 * code: 200 goes to onSuccess, 10919 starts a logout on the main dispatcher, and any other code or
 * a stream error goes to the optional onFailure. The Res variants build on the Base variants and
 * also unwrap the data field. The WithCode variants also pass an HTTP status to onFailure. The
 * top-level functions forward to the extension forms for callers that pass the observable as an
 * argument.
 */
package com.jallalia.lib.extend

import com.jallalia.lib.R
import com.jallalia.lib.arouter.AroProviderUtils
import com.jallalia.lib.arouter.AroUtils
import com.jallalia.lib.bean.BeanBase
import com.jallalia.lib.bean.BeanResponse
import com.jallalia.lib.cons.HttpCons
import com.jallalia.lib.framework.extend.mLaunch
import com.jallalia.lib.framework.extend.mMain
import com.jallalia.lib.utlis.UserInfoUtils
import com.jallalia.utlis.ToastUtil
import com.jallalia.utlis.Utils
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import io.reactivex.rxkotlin.subscribeBy
import retrofit2.HttpException

/**
 * The returned Disposable is the caller's to dispose. If onFailure is null, errors and non-200
 * codes are dropped without notice.
 */
fun <T : BeanBase> Observable<T>.subscribeBase(
    onFailure: ((code: Int, error: String, data: Any?) -> Unit)? = null, onSuccess: (data: T) -> Unit
): Disposable {
    // Any thrown error, including HTTP failures, becomes code -1000 with the throwable passed as
    // data.
    return subscribeBy(onError = {
        onFailure?.invoke(-1000, HttpCons.ERROR_NET, it)
    }, onNext = {
        when {
            it.code == 200 -> onSuccess(it)
            // 10919: log out and return to the login screen
            it.code == 10919 -> {
                mLaunch(mMain) {
                    // The relogin toast is shown only when a non-empty token existed, so a user
                    // who was never logged in is not told to log in again.
                    if (UserInfoUtils.getInstance().tokenId?.isNotEmpty() == true) {
                        ToastUtil.showShort(Utils.getContext().getString(R.string.base_relogin))
                    }
                    UserInfoUtils.getInstance().outLogin()
                    AroUtils.goLoginActivity()
                    AroProviderUtils.getInstance().iMOutLogin?.finishOtherActivity()
                }
            }
            else -> onFailure?.invoke(it.code, it.msg, it)
        }
    })
}

fun <T> Observable<BeanResponse<T>>.subscribeRes(
    onFailure: ((code: Int, error: String, data: Any?) -> Unit)? = null, onSuccess: (data: T) -> Unit
): Disposable {
    // For example, a 200 response whose data is null reaches onFailure as code 2333 with an empty
    // message.
    return subscribeBase(onFailure) {
        if (it.data == null)
            onFailure?.invoke(2333, "", it)
        else
            onSuccess(it.data!!)
    }
}


/**
 * The call form subscribeBase(observable, fail, success): observable.subscribeBase(fail, success).
 */
@JvmName("subscribeBaseOf")
fun <T : BeanBase> subscribeBase(
    observable: Observable<T>,
    fail: ((code: Int, error: String, data: Any?) -> Unit)? = null, success: (data: T) -> Unit
): Disposable = observable.subscribeBase(fail, success)

/**
 * The call form subscribeRes(observable, fail, success): observable.subscribeRes(fail, success).
 */
@JvmName("subscribeResOf")
fun <T> subscribeRes(
    observable: Observable<BeanResponse<T>>,
    fail: ((code: Int, error: String, data: Any?) -> Unit)? = null, success: (data: T) -> Unit
): Disposable = observable.subscribeRes(fail, success)


fun <T : BeanBase> Observable<T>.subscribeBaseWithCode(
    onFailure: ((httpCode: Int, code: Int, error: String, data: Any?) -> Unit)? = null,
    onSuccess: (data: T) -> Unit
): Disposable {
    // Body-level failures report httpCode 200. A thrown error reports its HTTP status if it is an
    // HttpException, or -1 if it is not.
    return subscribeBy(onError = {
        onFailure?.invoke(
            if (it is HttpException) it.code() else -1, -1000, HttpCons.ERROR_NET, it
        )
    }, onNext = {
        when {
            it.code == 200 -> onSuccess(it)
            // 10919: log out and return to the login screen
            it.code == 10919 -> {
                mLaunch(mMain) {
                    if (UserInfoUtils.getInstance().tokenId?.isNotEmpty() == true) {
                        ToastUtil.showShort(Utils.getContext().getString(R.string.base_relogin))
                    }
                    UserInfoUtils.getInstance().outLogin()
                    AroUtils.goLoginActivity()
                    AroProviderUtils.getInstance().iMOutLogin?.finishOtherActivity()
                }
                // Unlike subscribeBase, a 10919 code is also passed to onFailure.
                onFailure?.invoke(200, it.code, it.msg, it)
            }
            else -> onFailure?.invoke(200, it.code, it.msg, it)
        }
    })
}

fun <T> Observable<BeanResponse<T>>.subscribeResWithCode(
    onFailure: ((httpCode: Int, code: Int, error: String, data: Any?) -> Unit)? = null,
    onSuccess: (data: T) -> Unit
): Disposable {
    return subscribeBaseWithCode(onFailure) {
        if (it.data == null)
            // Same null-data rule as subscribeRes, but with a readable message.
            onFailure?.invoke(200, 2333, "Response data is null", it)
        else
            onSuccess(it.data!!)
    }
}
