package com.jallalia.lib.arouter

import android.content.Context

import com.alibaba.android.arouter.facade.annotation.Route

import com.jallalia.lib.api.arouter.provider.IBaseProvider
import com.tencent.mars.xlog.Mloger

// Found by type (AroProviderApi.getBaseApi); the path only registers it.
@Route(path = "/i_base/provider")
class BaseProvider : IBaseProvider {
    // 基础服务举例
    override fun init(context: Context) {
    }


    override fun logE(v: String) {
        // Forwards to Mloger at error level.
        Mloger.e(v)
    }
}
