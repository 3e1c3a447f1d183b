/*
 * ARouter provider with a single hook that refreshes wallet user info.
 */
package com.jallalia.lib.arouter.provider

import com.alibaba.android.arouter.facade.template.IProvider

interface IIWalletJrmf : IProvider {
    fun updateUserInfo()
}
