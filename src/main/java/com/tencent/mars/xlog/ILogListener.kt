/*
 * Callback with one method per log level, each given a tag and message text.
 */
package com.tencent.mars.xlog

interface ILogListener {

    fun logD(tag: String, log: String)
    fun logI(tag: String, log: String)
    fun logV(tag: String, log: String)
    fun logW(tag: String, log: String)
    fun logE(tag: String, log: String)
    fun logWTF(tag: String, log: String)
}
