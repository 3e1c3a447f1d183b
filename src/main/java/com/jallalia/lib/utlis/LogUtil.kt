/*
 * Static logging facade that forwards messages, flushes and log-path queries to Mloger. Each level
 * method attaches the simple class name of its caller, which className reads from the current
 * stack trace.
 */
package com.jallalia.lib.utlis

import com.tencent.mars.xlog.ILogListener
import com.tencent.mars.xlog.Mloger

@Deprecated(message = "废弃,使用日志类", replaceWith = ReplaceWith("Mloger", "com.tencent.mars.xlog.Mloger"))

object LogUtil {
    var tag: Boolean = false

    @JvmStatic
    fun e(throwable: Throwable, message: String, vararg args: Any?) {
    }

    @JvmStatic
    fun wtf(message: String, vararg args: Any?) {
    }

    fun setLogListener(log: ILogListener) {
        Mloger.setLogListener(log)
    }


    @JvmStatic
    fun d(message: String, vararg args: Any?) {
        // className is evaluated inside this method, so frame 2 of its stack trace is the code
        // that called d.
        Mloger.dd(message, *args, className = className)
    }

    @JvmStatic
    fun e(message: String, vararg args: Any?) {
        Mloger.ee(message, *args, className = className)
    }


    @JvmStatic
    fun i(message: String, vararg args: Any?) {
        Mloger.ii(message, *args, className = className)
    }

    @JvmStatic
    fun v(message: String, vararg args: Any?) {
        Mloger.vv(message, *args, className = className)
    }

    @JvmStatic
    fun w(message: String, vararg args: Any?) {
        Mloger.ww(message, *args, className = className)
    }

    fun json(json: String) {
    }

    fun xml(xml: String) {
    }

    fun appenderFlush(isSync: Boolean) {
        // Passes the isSync flag through to Mloger unchanged.
        Mloger.appenderFlush(isSync)
    }

    /**
     * close xlog and flush all log to file
     */
    fun appenderClose() {
        Mloger.appenderClose()
    }

    /**
     * get log files path
     * @param time
     * @return
     */
    fun getLogPathByDay(time: String): String {
        // The time string is passed to Mloger as is; its expected format is set there.
        return Mloger.getLogPathByDay(time)
    }

    /**
     * get log files path
     * @return
     */
    fun getLogFilePath(): String {
        return Mloger.getLogFilePath()
    }

    val className: String
        get() {
            // Frame 0 is this getter and frame 1 is the logging method that read it, so frame 2 is
            // that method's caller; a call from any other depth reports a different class.
            val stackTraceElement = Exception().stackTrace[2]
            val className = stackTraceElement.className
            // Keeps the text after the last dot, so "com.x.MainActivity" becomes "MainActivity"; a
            // name with no dot gives lastIndexOf -1, start 0, and stays whole.
            return className.substring(className.lastIndexOf(".") + 1, className.length)
        }

}
