/*
 * Looks up service providers at fixed ARouter paths and casts each to its interface, giving null
 * when navigation returns nothing of that type. Nothing is cached here, so every getter or
 * property read navigates again.
 */
package com.jallalia.lib.arouter

import com.jallalia.lib.arouter.provider.IIMCache
import com.jallalia.lib.arouter.provider.IIMContacts
import com.jallalia.lib.arouter.provider.IIMUI
import com.jallalia.lib.arouter.provider.ILogOut
import com.jallalia.lib.arouter.provider.IPush
import com.jallalia.lib.arouter.provider.IScreenPwd
import com.jallalia.lib.arouter.provider.ISender

class AroProviderUtils {

    companion object {
        /**
         * JvmName stops this getter from compiling to getInstance(), which would clash with the
         * function below.
         */
        @get:JvmName("instance")
        val instance by lazy { AroProviderUtils() }
        fun getInstance() = instance
    }

    // Property forms of the getters below, as callers read them.
    @get:JvmName("iMCache") val iMCache get() = getIMCache()
    val imCache get() = getIMCache()
    @get:JvmName("iMOutLogin") val iMOutLogin get() = getIMOutLogin()
    val imOutLogin get() = getIMOutLogin()
    @get:JvmName("iPush") val iPush get() = getIPush()
    @get:JvmName("screenPwd") val screenPwd get() = getScreenPwd()

    fun getIMCache(): IIMCache? {
        return AroUtils.get("/i_im/msg").navigation() as? IIMCache
    }

    fun getIMContacts(): IIMContacts? {
        return AroUtils.get("/i_contacts/contacts").navigation() as? IIMContacts
    }

    fun getIMOutLogin(): ILogOut? {
        return AroUtils.get("/i_im/out").navigation() as? ILogOut
    }

    fun getISender(): ISender? {
        return AroUtils.get("/i_im/sender").navigation() as? ISender
    }

    fun getIPush(): IPush? {
        return AroUtils.get("/i_im/im_push").navigation() as? IPush
    }

    fun getIIMUI(): IIMUI? {
        return AroUtils.get("/i_im/im_ui").navigation() as? IIMUI
    }

    fun getScreenPwd(): IScreenPwd? {
        return AroUtils.get("/i_set/screen_pwd").navigation() as? IScreenPwd
    }
}
