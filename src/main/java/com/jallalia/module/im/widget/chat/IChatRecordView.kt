/*
 * Voice-sending callbacks that every implementer must define; none have defaults.
 */
package com.jallalia.module.im.widget.chat

interface IChatRecordView {
    fun getSendVoiceStatus(status: Boolean)

    fun startSendVoice(isLong: Boolean, isWhisper: Boolean)

    fun endSendVoice()
}
