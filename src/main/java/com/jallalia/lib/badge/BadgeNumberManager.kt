/*
 * Sets the launcher icon's badge count by handing it to a vendor-specific Impl. That Impl is
 * picked once, when the companion object is initialised, and is shared by every instance.
 * Instances made by from() hold only the Context that they pass along.
 */
package com.jallalia.lib.badge

import android.content.Context
import com.jallalia.utlis.extend.isHuaWei
import com.jallalia.utlis.extend.isOppo
import com.jallalia.utlis.extend.isVivo
import com.jallalia.utlis.extend.supportGoogleBadge

class BadgeNumberManager private constructor(private val mContext: Context) {

    interface Impl {
        fun setBadgeNumber(context: Context, number: Int)
    }

    fun setBadgeNumber(number: Int) {
        IMPL.setBadgeNumber(mContext, number)
    }

    class ImplHuaWei : Impl {
        override fun setBadgeNumber(context: Context, number: Int) {
            BadgeNumberManagerHuaWei.setBadgeNumber(context, number)
        }
    }

    class ImplVIVO : Impl {
        override fun setBadgeNumber(context: Context, number: Int) {
            BadgeNumberManagerVIVO.setBadgeNumber(context, number)
        }
    }

    class ImplOPPO : Impl {
        override fun setBadgeNumber(context: Context, number: Int) {
            BadgeNumberManagerOPPO.setBadgeNumber(context, number)
        }
    }

    class ImplBase : Impl {
        override fun setBadgeNumber(context: Context, number: Int) {

        }
    }

    companion object {

        /**
         * Huawei is checked first, ahead of the Google-badge test. Vivo and Oppo get their own
         * handler only when supportGoogleBadge() is false. Every other device falls to ImplBase,
         * which does nothing.
         */
        private var IMPL: Impl = when {
            isHuaWei() -> ImplHuaWei()
            !supportGoogleBadge() && isVivo() -> ImplVIVO()
            !supportGoogleBadge() && isOppo() -> ImplOPPO()
            else -> ImplBase()
        }

        fun from(context: Context): BadgeNumberManager {
            return BadgeNumberManager(context)
        }
    }

}
