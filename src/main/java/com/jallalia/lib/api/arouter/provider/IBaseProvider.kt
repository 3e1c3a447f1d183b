package com.jallalia.lib.api.arouter.provider

import com.alibaba.android.arouter.facade.template.IProvider

/**
 * Basic services that every module may use (logging).
 */
interface IBaseProvider : IProvider {
    fun logE(v: String)
}
