package com.jallalia.lib.sticket.bean

/**
 * A weshine reply that is not a success: the request it answers, its code and message.
 */
class ShimoApiException(val request: String?, val code: Int?, message: String?) : Exception(message)
