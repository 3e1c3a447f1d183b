// Stand-in for Tencent mars-xlog's com.tencent.mars.xlog.Log (not served): the level, the implementation
// (Xlog) and the listener that Mloger sets; each line is formatted, handed to the implementation (or to
// android.util.Log while none is set) and to the listener.
package com.tencent.mars.xlog

object Log {

    const val LEVEL_VERBOSE = 0
    const val LEVEL_DEBUG = 1
    const val LEVEL_INFO = 2
    const val LEVEL_WARNING = 3
    const val LEVEL_ERROR = 4
    const val LEVEL_FATAL = 5

    /** Where formatted lines go (Xlog writes them to its file). */
    interface LogImp {
        fun log(level: Int, tag: String, message: String)
        fun appenderFlush(isSync: Boolean)
        fun appenderClose()
    }

    @Volatile
    private var level = LEVEL_VERBOSE
    @Volatile
    private var logImp: LogImp? = null
    @Volatile
    private var listener: ILogListener? = null

    @JvmStatic
    fun setLevel(level: Int, jni: Boolean) {
        this.level = level
        if (jni) Xlog.setLogLevel(level)
    }

    @JvmStatic
    fun setLogImp(imp: LogImp) {
        logImp = imp
    }

    @JvmStatic
    fun setLogListener(l: ILogListener) {
        listener = l
    }

    @JvmStatic
    fun v(tag: String, format: String, vararg args: Any?) = write(LEVEL_VERBOSE, tag, format(format, args))

    @JvmStatic
    fun d(tag: String, format: String, vararg args: Any?) = write(LEVEL_DEBUG, tag, format(format, args))

    @JvmStatic
    fun i(tag: String, format: String, vararg args: Any?) = write(LEVEL_INFO, tag, format(format, args))

    @JvmStatic
    fun w(tag: String, format: String, vararg args: Any?) = write(LEVEL_WARNING, tag, format(format, args))

    @JvmStatic
    fun e(tag: String, format: String, vararg args: Any?) = write(LEVEL_ERROR, tag, format(format, args))

    @JvmStatic
    fun printErrStackTrace(tag: String, tr: Throwable, format: String, vararg args: Any?) =
        write(LEVEL_ERROR, tag, format(format, args) + "  " + android.util.Log.getStackTraceString(tr))

    @JvmStatic
    fun appenderFlush(isSync: Boolean) {
        logImp?.appenderFlush(isSync)
    }

    @JvmStatic
    fun appenderClose() {
        logImp?.appenderClose()
    }

    /**
     * Here, a line logged with no arguments is passed through unformatted. A format that does not
     * fit its arguments falls back to the format plus the joined arguments. The library's Log
     * always calls String.format with the varargs array and does not catch the error, so there a
     * lone %s in a line without arguments, or any mismatched format, throws an
     * IllegalFormatException.
     */
    private fun format(format: String, args: Array<out Any?>): String =
        if (args.isEmpty()) format
        else try {
            String.format(format, *args)
        } catch (e: java.util.IllegalFormatException) {
            format + " " + args.joinToString(", ")
        }

    private fun write(lvl: Int, tag: String, message: String) {
        if (lvl < level) return
        val imp = logImp
        if (imp != null) imp.log(lvl, tag, message) else android.util.Log.println(androidPriority(lvl), tag, message)
        val l = listener ?: return
        when (lvl) {
            LEVEL_VERBOSE -> l.logV(tag, message)
            LEVEL_DEBUG -> l.logD(tag, message)
            LEVEL_INFO -> l.logI(tag, message)
            LEVEL_WARNING -> l.logW(tag, message)
            LEVEL_ERROR -> l.logE(tag, message)
            else -> l.logWTF(tag, message)
        }
    }

    internal fun androidPriority(lvl: Int): Int = when (lvl) {
        LEVEL_VERBOSE -> android.util.Log.VERBOSE
        LEVEL_DEBUG -> android.util.Log.DEBUG
        LEVEL_INFO -> android.util.Log.INFO
        LEVEL_WARNING -> android.util.Log.WARN
        LEVEL_ERROR -> android.util.Log.ERROR
        else -> android.util.Log.ASSERT
    }
}
