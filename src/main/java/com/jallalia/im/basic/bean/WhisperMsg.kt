/*
 * Wraps whisper data: element type, text, and an optional read time.
 */
package com.jallalia.im.basic.bean

import com.jallalia.im.basic.enums.chat.IMElemType

class WhisperMsg {
    data class WhisperInfo(var whiType: IMElemType, var whiMsg: String, var readTime: Long? = null)
}
