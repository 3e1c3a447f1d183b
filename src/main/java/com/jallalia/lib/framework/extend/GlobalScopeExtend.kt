/*
 * Short helpers start coroutines in GlobalScope on a caller-chosen context, with mDefault and
 * mMain naming the IO and Main dispatchers. mLaunchJob, mAsync and mRunBlocking add the shared
 * handler to the caller's context. A failure that escapes a job from mLaunchJob is then logged
 * through AroProviderApi.baseApi. The mLaunch pair adds no handler. Their failures stay inside the
 * returned Deferred and only surface when it is awaited.
 */
package com.jallalia.lib.framework.extend

import android.util.Log
import com.jallalia.lib.api.arouter.AroProviderApi
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainCoroutineDispatcher
import kotlinx.coroutines.async
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking

//后台线程运算
val mDefault: CoroutineDispatcher = Dispatchers.IO

//主线程运算
val mMain: MainCoroutineDispatcher = Dispatchers.Main

//后台线程运算 / 主线程运算, under the names some callers use
val MDefault: CoroutineDispatcher @JvmName("getMDefaultDispatcher") get() = mDefault
/**
 * Each JvmName keeps the Java names apart. Without them, the getters of mMain and MMain and the
 * function getMMain would all compile to the same getMMain() signature.
 */
val MMain: MainCoroutineDispatcher @JvmName("getMMainDispatcher") get() = mMain
@JvmName("mainDispatcher")
fun getMMain(): MainCoroutineDispatcher = mMain


val handler: CoroutineExceptionHandler =
    object : AbstractCoroutineContextElement(CoroutineExceptionHandler), CoroutineExceptionHandler {
        override fun handleException(context: CoroutineContext, exception: Throwable) {
            // When baseApi is null, the exception is dropped without any output.
            AroProviderApi.baseApi?.logE("协程异常捕获:: " + Log.getStackTraceString(exception))
        }

    }

@Deprecated("废弃,优先使用mLaunchJob+mAsync, 此无法捕获异常,", replaceWith = ReplaceWith("mLaunchJob"))
/**
 * 异步线程处理
 */
fun <T> mLaunch(
    context: CoroutineContext,
    start: CoroutineStart = CoroutineStart.DEFAULT, block: suspend CoroutineScope.() -> T
): Deferred<T> {
    // The context is passed through unchanged, so no exception handler is attached.
    return GlobalScope.async(context, start, block)
}

/**
 * 异步线程处理, on this context: mMain.mLaunch { ... } is mLaunch(mMain) { ... }
 */
@JvmName("mLaunchOn")
fun <T> CoroutineContext.mLaunch(
    start: CoroutineStart = CoroutineStart.DEFAULT, block: suspend CoroutineScope.() -> T
): Deferred<T> = GlobalScope.async(this, start, block)

/**
 * 异步线程处理, on this context: mMain.mLaunchJob { ... } is mLaunchJob(mMain) { ... }
 */
@JvmName("mLaunchJobOn")
fun CoroutineContext.mLaunchJob(
    start: CoroutineStart = CoroutineStart.DEFAULT, block: suspend CoroutineScope.() -> Unit
): Job = GlobalScope.launch(this + handler, start, block)

/**
 * 异步线程处理
 */
fun mLaunchJob(
    context: CoroutineContext = EmptyCoroutineContext,
    start: CoroutineStart = CoroutineStart.DEFAULT, block: suspend CoroutineScope.() -> Unit
): Job {
    // For context + handler, the right side wins when both hold the same key. A
    // CoroutineExceptionHandler already in context is therefore replaced by handler.
    return GlobalScope.launch(context + handler, start, block)
}

/**
 * 异步线程处理
 */
suspend fun <T> mAsync(
    context: CoroutineContext = EmptyCoroutineContext,
    start: CoroutineStart = CoroutineStart.DEFAULT, block: suspend CoroutineScope.() -> T
) = GlobalScope.async(context + handler, start, block)


/**
 * 同步阻塞
 */
fun <T> mRunBlocking(
    context: CoroutineContext = EmptyCoroutineContext,
    block: suspend CoroutineScope.() -> T
): T {
    // Blocks the calling thread until block finishes. A failure in block is thrown from this call.
    return runBlocking(context + handler, block)
}


/**
 * 延时
 */
suspend fun mDelay(time: Long) {
    delay(time)
}
