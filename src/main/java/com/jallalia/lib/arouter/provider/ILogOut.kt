/*
 * ARouter provider for sending a logout message and finishing other activities.
 */
package com.jallalia.lib.arouter.provider

import com.alibaba.android.arouter.facade.template.IProvider

interface ILogOut : IProvider {

    fun sendOutLoginMsg()

    fun finishOtherActivity()
}
