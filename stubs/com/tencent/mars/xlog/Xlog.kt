// Stand-in for Tencent mars-xlog's com.tencent.mars.xlog.Xlog (native, not served): the appender Mloger opens.
// Lines are written as plain text (not xlog's compressed, encrypted format: the public key is accepted and not
// used) to <logDir>/<prefix>_<yyyyMMdd>.xlog, the file Mloger.getLogPathByDay names, and also to android.util.Log
// while the console log is open. As in the library, new lines stay in its cache (memory) until appenderFlush or
// appenderClose writes them to the file.
package com.tencent.mars.xlog

import java.io.BufferedWriter
import java.io.File
import java.io.FileWriter
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class Xlog : Log.LogImp {

    override fun log(level: Int, tag: String, message: String) {
        if (level < logLevel) return
        if (consoleOpen) android.util.Log.println(Log.androidPriority(level), tag, message)
        append(level, tag, message)
    }

    override fun appenderFlush(isSync: Boolean) = flush()

    override fun appenderClose() = close()

    companion object {
        private val LEVEL_NAMES = arrayOf("V", "D", "I", "W", "E", "F")
        private val lock = Any()

        @Volatile
        private var consoleOpen = false
        @Volatile
        private var logLevel = Log.LEVEL_VERBOSE
        private var logDir: String? = null
        private var prefix: String = "log"
        private var writer: BufferedWriter? = null
        private var writerDay: String? = null
        private val cache = StringBuilder()

        @JvmStatic
        fun appenderOpen(
            level: Int, mode: Int, cacheDir: String, logDir: String, nameprefix: String, cacheDays: Int, pubkey: String
        ) {
            synchronized(lock) {
                close()
                logLevel = level
                this.logDir = logDir
                prefix = nameprefix
                File(logDir).mkdirs()
            }
        }

        @JvmStatic
        fun setConsoleLogOpen(isOpen: Boolean) {
            consoleOpen = isOpen
        }

        @JvmStatic
        fun setLogLevel(level: Int) {
            logLevel = level
        }

        private fun append(level: Int, tag: String, message: String) {
            synchronized(lock) {
                val dir = logDir ?: return
                val now = Date()
                val day = SimpleDateFormat("yyyyMMdd", Locale.US).format(now)
                if (writer == null || day != writerDay) {
                    close()
                    File(dir).mkdirs()
                    writer = BufferedWriter(FileWriter(File(dir, "${prefix}_$day.xlog"), true))
                    writerDay = day
                }
                val time = SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(now)
                val name = LEVEL_NAMES.getOrElse(level) { "F" }
                cache.append("[$name][$time][${Thread.currentThread().name}][$tag] $message").append(System.lineSeparator())
            }
        }

        private fun flush() {
            synchronized(lock) {
                writer?.apply { write(cache.toString()); flush() }
                cache.setLength(0)
            }
        }

        private fun close() {
            synchronized(lock) {
                flush()
                writer?.close()
                writer = null
                writerDay = null
            }
        }
    }
}
