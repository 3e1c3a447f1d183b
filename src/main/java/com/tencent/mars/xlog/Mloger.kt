/*
 * Wraps the xlog Log class so that callers pass only a message, and the tag becomes the simple
 * name of the calling class, read from the current stack. init opens a file appender in the
 * external app-data Life/log directory, with a cache under the app's files directory, then
 * installs Xlog as Log's implementation. The level methods pass straight through to Log, as do
 * flush and close. The log directory is computed once and kept in mLogPath, which getLogPathByDay
 * reuses to name one day's file.
 */
package com.tencent.mars.xlog

import android.app.Application
import com.blankj.utilcode.util.FileUtils
import com.blankj.utilcode.util.PathUtils

object Mloger {

    fun getClassName(): String {
        // Frame 0 is this method and frame 1 the Mloger wrapper; from frame 2 on, Mloger frames
        // (such as synthetic default-argument methods) are skipped to reach the wrapper's caller.
        // Call this only directly from a wrapper, or the tag names the wrong class.
        val stackTrace = Exception().stackTrace
        // If every frame from index 2 onward belongs to Mloger, this falls back to frame 2 itself.
        val elementAt = stackTrace.drop(2).firstOrNull { it.className != Mloger::class.java.name }
            ?: stackTrace[2]
        val className = elementAt.className
        // Keeps the text after the last dot, so com.example.ui.MainActivity gives MainActivity. A
        // nested class keeps its Outer$Inner form, and a name with no dot is kept whole because
        // lastIndexOf returns -1.
        return className.substring(className.lastIndexOf(".") + 1, className.length)
    }


    @Synchronized
    fun init(app: Application) {
        // Computing the path first also creates its directory before the appender is pointed at
        // it.
        val path: String = getLogFilePath()
        Xlog.appenderOpen(
            0,
            0,
            "${app.filesDir.path}/log", path,
            "jxim",
            0,
            "YOUR_XLOG_PUBLIC_KEY"
        )
        Xlog.setConsoleLogOpen(false)
        Log.setLevel(1, false)
        // The implementation is installed last, so Log receives Xlog only after the appender is
        // open and the level is set.
        Log.setLogImp(Xlog())
    }

    fun setLogListener(log: ILogListener){
        Log.setLogListener(log)
    }

    fun json(json: String) {
    }

    fun xml(xml: String) {
    }


    @JvmStatic
    fun d(message: String, vararg args: Any?) {
        Log.d(getClassName(), message, *args)
    }

    @JvmStatic
    fun e(message: String, vararg args: Any?) {
        Log.e(getClassName(), message, *args)
    }

    @JvmStatic
    fun e(throwable: Throwable, message: String) {
    }

    @JvmStatic
    fun i(message: String, vararg args: Any?) {
        Log.i(getClassName(), message, *args)
    }

    @JvmStatic
    fun v(message: String, vararg args: Any?) {
        Log.v(getClassName(), message, *args)
    }

    @JvmStatic
    fun w(message: String, vararg args: Any?) {
        Log.w(getClassName(), message, *args)
    }


    /**
     * 废弃,此只是零时给LogUtil中转使用
     */
    @JvmStatic
    @Deprecated("废弃,此只是零时给LogUtil中转使用")
    fun dd(message: String, vararg args: Any?, className: String? = null) {
        // An explicit className wins, which lets a forwarding logger pass its own caller's name.
        // The stack is read only when className is null.
        Log.d(className ?: getClassName(), message, *args)
    }

    @JvmStatic
    @Deprecated("废弃,此只是零时给LogUtil中转使用")
    fun ee(message: String, vararg args: Any?, className: String? = null) {
          Log.e(className ?: getClassName(), message, *args)
    }

    @JvmStatic
    @Deprecated("废弃,此只是零时给LogUtil中转使用")
    fun ee(throwable: Throwable,message: String, vararg args: Any?) {
    }

    @JvmStatic
    @Deprecated("废弃,此只是零时给LogUtil中转使用")
    fun ii(message: String, vararg args: Any?, className: String? = null) {
        Log.i(className ?: getClassName(), message, *args)
    }

    @JvmStatic
    @Deprecated("废弃,此只是零时给LogUtil中转使用")
    fun vv(message: String, vararg args: Any?, className: String? = null) {
        Log.v(className ?: getClassName(), message, *args)
    }

    @JvmStatic
    @Deprecated("废弃,此只是零时给LogUtil中转使用")
    fun ww(message: String, vararg args: Any?, className: String? = null) {
        Log.w(className ?: getClassName(), message, *args)
    }

    @JvmStatic
    fun printErrStackTrace(tr: Throwable, message: String) {
        Log.printErrStackTrace(getClassName(), tr, message)
    }

    @JvmStatic
    fun wtf(message: String, vararg args: Any?) {
    }

    @JvmStatic
    fun wtff(
        message: String,
        args: Array<Any?>,
        clazz: String? = null) {
    }


    fun appenderFlush(isSync: Boolean) {
        Log.appenderFlush(isSync)
    }

    fun appenderClose() {
        Log.appenderClose()
    }

    /**
     * This is public and mutable, so a path assigned here before the first getLogFilePath call is
     * returned as is, and getLogFilePath does not create its directory.
     */
    var mLogPath: String? = null
    fun getLogPathByDay(time: String): String {
        // A time of abc gives <log dir>/jxim_abc.xlog. The jxim prefix matches the name passed to
        // appenderOpen in init, and time is inserted without any check.
        return "${getLogFilePath()}/jxim_" + time + ".xlog"
    }

    /**
     * 获取log路径
     * 存储在：外部应用数据目录下的 Life/log
     */
    fun getLogFilePath(): String {
        // Only the first call builds the path and creates the directory; later calls return the
        // cached string.
        if (mLogPath == null) {
            mLogPath =  "${PathUtils.getExternalAppDataPath()}/Life/log"
            FileUtils.createOrExistsDir(mLogPath)
        }
        // The elvis is needed because Kotlin cannot smart-cast a mutable property. After the
        // assignment above, the value is non-null unless another thread has reset it.
        return mLogPath ?: ""
    }
}
