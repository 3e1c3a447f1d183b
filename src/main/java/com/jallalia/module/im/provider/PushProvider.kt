/*
 * Exposes push reset through ARouter by passing the id, which may be null, to the PushUtil
 * instance; init does nothing.
 */
package com.jallalia.module.im.provider

import com.alibaba.android.arouter.facade.annotation.Route
import android.content.Context

import com.jallalia.lib.arouter.provider.IPush
import com.jallalia.module.im.utils.PushUtil

@Route(path = "/i_im/im_push")
class PushProvider : IPush {

    override fun reset(id: Long?) {
        PushUtil.getInstance().reset(id)
    }

    override fun init(context: Context?) {
    }

}
