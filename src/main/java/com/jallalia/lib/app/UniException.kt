/*
 * Installs itself as the process-wide uncaught exception handler, logging each throwable's message
 * and stack trace. It then passes the throwable on to whichever default handler was set before
 * init ran.
 */
package com.jallalia.lib.app

import android.content.Context
import com.tencent.mars.xlog.Mloger

/**
 * Desc: 异常捕获初始化
 */
object UniException : Thread.UncaughtExceptionHandler {

    private var defalutHandler: Thread.UncaughtExceptionHandler? = null

    fun init(context: Context) {
        defalutHandler = Thread.getDefaultUncaughtExceptionHandler()
        Thread.setDefaultUncaughtExceptionHandler(this)
    }

    override fun uncaughtException(t: Thread, e: Throwable?) {
        Mloger.e("全局异常 [e]$e \n[message]${e?.message} \n[StackTrace]${android.util.Log.getStackTraceString(e)}")

        defalutHandler?.uncaughtException(t, e)
    }
}
