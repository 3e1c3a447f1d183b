/*
 * An exception with an optional numeric code and message. Only the Int/String constructor fills
 * errorCode and errorMsg; every other constructor leaves them at 0 and empty.
 */
package com.jallalia.lib.http

/**
 * 自定义服务器异常
 */
class MOErrorException : Exception {

    constructor() : super()

    constructor(errorMsg: String) : super(errorMsg)

    constructor(message: String?, cause: Throwable?) : super(message, cause)

    constructor(cause: Throwable?) : super(cause)

    constructor(errorCode: Int = 0, errorMsg: String = "") : super(errorMsg) {
        this.errorCode = errorCode
        this.errorMsg = errorMsg

    }

    var errorMsg: String = ""

    var errorCode: Int = 0
}
