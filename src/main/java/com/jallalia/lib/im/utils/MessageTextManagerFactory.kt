/*
 * A function object that builds a new MessageTextManager on every call.
 */
package com.jallalia.lib.im.utils

object MessageTextManagerFactory : () -> MessageTextManager {
    override fun invoke(): MessageTextManager = MessageTextManager()
}
