package com.jallalia.lib.api.arouter.provider

import com.alibaba.android.arouter.facade.template.IProvider
import com.jallalia.lib.api.listener.ValueCallBack

/**
 * What the wallet module offers the others.
 */
interface IRedProvider : IProvider {
    /** Reports an action that earns VIP experience. */
    fun addVipExperience(actionId: Int)

    /** The local file of a pendant (avatar frame), fetched when missing. */
    fun getSinglePendant(pendantId: Int, back: ValueCallBack<String>)
}
