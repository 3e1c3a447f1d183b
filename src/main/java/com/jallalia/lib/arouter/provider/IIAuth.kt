/*
 * ARouter provider that checks whether a string-keyed auth entry has timed out, and adds or
 * updates entries.
 */
package com.jallalia.lib.arouter.provider

import com.alibaba.android.arouter.facade.template.IProvider

interface IIAuth : IProvider {

    fun isAuthOutTime(key: String): Boolean

    fun addOrUpAuth(key: String?, name: String?, icon: String?, sv: String?)
}
