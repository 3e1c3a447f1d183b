package com.jallalia.lib.utlis

object RegionLimitUtils {

    //电话长度限制
    fun String.diaCodeLengthLimit(): Int {
        // Receiver is a dialing code; only "86" gets 11, every other code, including empty, gets
        // 13.
        return if (this == "86") 11 else 13
    }

    //手机号可用长度限制
    fun String.phoneEnableLimit(): Int {
        return if (this == "86") 11 else 8
    }

    // The same limits with the dialing code as argument, as most callers write them.
    @JvmName("diaCodeLengthLimitOf")
    fun diaCodeLengthLimit(code: String): Int = code.diaCodeLengthLimit()

    @JvmName("phoneEnableLimitOf")
    fun phoneEnableLimit(code: String): Int = code.phoneEnableLimit()
}
