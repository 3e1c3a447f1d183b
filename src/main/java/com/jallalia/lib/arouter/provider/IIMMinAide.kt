/*
 * ARouter provider for sending welcome, version and other assistant messages, and for fetching the
 * assistant icon as a string.
 */
package com.jallalia.lib.arouter.provider

import com.alibaba.android.arouter.facade.template.IProvider

interface IIMMinAide : IProvider {

    /**
     * 首次登录欢迎信息
     */
    fun sendFirstLoginWelcome()

    fun getMinAideIcon(): String

    fun sendTransMsg(id: Int, time: Long)

    fun sendLoginWelcome()

    fun sendVersion(code: Int, name: String, content: String)

}
