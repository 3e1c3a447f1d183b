/*
 * Checks whether this app's own process is in the foreground, and asks the system to bring the
 * app's task to the front. The callback variant polls up to three times, two seconds apart: each
 * tick either stops polling and runs the callback once the app is in front, or retries the move.
 */
package com.jallalia.module.rtcui

import android.app.ActivityManager
import android.content.Context
import com.tencent.mars.xlog.Mloger
import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import java.util.concurrent.TimeUnit

object ForegroundHelper {

    /**
     * Returns true only when a running process has foreground importance and matches this app's
     * process name; a null process list returns false.
     */
    fun isAppRunningForeground(context: Context): Boolean {
        val activityManager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        //get the info from ActivityManager
        val appProcessInfoList = activityManager.runningAppProcesses
        appProcessInfoList?.run {
            Mloger.d("running app process list size is ${appProcessInfoList.size}")
            for (appProcess in appProcessInfoList) {
                //get current foreground app process
                Mloger.d("running app process name is ${appProcess.processName} and importance is ${appProcess.importance}")
                if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND &&
                    appProcess.processName == context.applicationInfo.processName
                ) {
                    return true
                }
            }
        }
        return false
    }

    fun moveAppToFront(context: Context) {
        val activityManager =
            context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        // Scans up to 100 tasks, moves the first one whose top activity belongs to this package,
        // then returns; if no task matches, nothing happens.
        val appTasks = activityManager.getRunningTasks(100)
        for (appTask in appTasks) {
            appTask.topActivity?.let {
                if (it.packageName == context.packageName) {
                    activityManager.moveTaskToFront(appTask.id, 0)
                    return@moveAppToFront
                }
            }
        }
    }

    fun moveAppToFront(context: Context,onRunningForeground: (() -> Unit)? = null) {
        // The arguments (1, 3, 0, 2 seconds) emit 1, 2 and 3 at 0s, 2s and 4s.
        Observable.intervalRange(1L, 3L, 0L, 2L, TimeUnit.SECONDS)
            .subscribe(object : Observer<Long> {
                lateinit var disposable: Disposable

                override fun onSubscribe(d: Disposable) {
                    disposable = d
                }

                override fun onNext(t: Long) {
                    Mloger.d("interval long value is $t")
                    if (isAppRunningForeground(context)) {
                        // Disposing first stops the later ticks, so the callback runs at most
                        // once.
                        disposable.dispose()
                        onRunningForeground?.invoke()
                    } else {
                        // The one-argument call resolves to the single-parameter overload, not to
                        // this method.
                        moveAppToFront(context)
                    }
                }

                override fun onComplete() {
                }

                override fun onError(e: Throwable) {
                }
            })
    }
}
