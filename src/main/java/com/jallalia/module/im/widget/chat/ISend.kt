/*
 * Sending callbacks, all abstract; sendVoice callers may omit txt.
 */
package com.jallalia.module.im.widget.chat

interface ISend {

    /// 开始录音
    fun startRecord()

    /// 发送文字
    fun sendText(txt: String)

    fun sendVoice(duration: Long, path: String, txt: String = "")

    fun releaseFocus()
}
