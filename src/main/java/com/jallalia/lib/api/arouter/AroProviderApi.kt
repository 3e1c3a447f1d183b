/*
 * Looks up each module's provider through ARouter by its interface class on every call, with no
 * caching here. The result is null when no implementation is registered, so callers must check it.
 * Each property is a getter over the matching function.
 */
package com.jallalia.lib.api.arouter

import com.alibaba.android.arouter.launcher.ARouter
import com.jallalia.lib.api.arouter.provider.IBaseProvider
import com.jallalia.lib.api.arouter.provider.ICallProvider
import com.jallalia.lib.api.arouter.provider.IIMProvider
import com.jallalia.lib.api.arouter.provider.IMomentProvider
import com.jallalia.lib.api.arouter.provider.IRedProvider

/**
 * The modules' providers, found by ARouter from their interface; null while no module provides
 * one. The property forms (imApi, redApi ...) read the same.
 */
object AroProviderApi {

    @JvmStatic
    fun getBaseApi(): IBaseProvider? = ARouter.getInstance().navigation(IBaseProvider::class.java)

    @JvmStatic
    fun getIMApi(): IIMProvider? = ARouter.getInstance().navigation(IIMProvider::class.java)

    @JvmStatic
    fun getRedApi(): IRedProvider? = ARouter.getInstance().navigation(IRedProvider::class.java)

    @JvmStatic
    fun getCallApi(): ICallProvider? = ARouter.getInstance().navigation(ICallProvider::class.java)

    @JvmStatic
    fun getMomentApi(): IMomentProvider? = ARouter.getInstance().navigation(IMomentProvider::class.java)

    @get:JvmName("baseApi")
    val baseApi: IBaseProvider? get() = getBaseApi()

    @get:JvmName("imApi")
    val imApi: IIMProvider? get() = getIMApi()

    /**
     * imApi, iMApi and IMApi all return the IM provider under different Java names.
     */
    @get:JvmName("iMApi")
    val iMApi: IIMProvider? get() = getIMApi()

    @get:JvmName("IMApi")
    val IMApi: IIMProvider? get() = getIMApi()

    @get:JvmName("redApi")
    val redApi: IRedProvider? get() = getRedApi()
}
