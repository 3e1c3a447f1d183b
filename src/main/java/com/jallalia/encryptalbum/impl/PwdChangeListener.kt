/*
 * Declares the callbacks a password flow implements to expose its type and verified flag and to
 * react to entry events.
 */
package com.jallalia.encryptalbum.impl

interface PwdChangeListener {
    fun curPwdType(): Int
    fun isPwdVerified(): Boolean
    fun setPwdVerified(verified: Boolean)
    fun forgetPwd()
    fun setPwdSuccess()
    fun setPwdInvalid()
    fun useNumberPwd()
    fun useGesturePwd()
}
