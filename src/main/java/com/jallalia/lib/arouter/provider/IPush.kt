/*
 * ARouter provider whose reset takes an optional id that defaults to null.
 */
package com.jallalia.lib.arouter.provider

import com.alibaba.android.arouter.facade.template.IProvider

interface IPush : IProvider {
    fun reset(id: Long? = null)
}
