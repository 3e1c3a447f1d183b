/*
 * Delivers a T value through suss, or a code and message through fail.
 */
package com.jallalia.lib.api.listener

interface ValueCallBack<T> {
    fun suss(t: T)

    fun fail(code: Int, msg: String)
}
