/*
 * ARouter provider for identity-verify and phone-search requests; each takes a seq value and
 * returns a Boolean.
 */
package com.jallalia.lib.arouter.provider

import com.alibaba.android.arouter.facade.template.IProvider

interface ISender : IProvider {
    /**
     * 发送认证消息
     */
    fun sendIdenityVerify(seq: Long, id: String, name: String): Boolean

    /**
     * 通过电话号 搜索
     */
    fun searchFriend(seq: Long, phone: String): Boolean

}
