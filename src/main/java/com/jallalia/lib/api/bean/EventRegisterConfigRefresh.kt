package com.jallalia.lib.api.bean

import com.jallalia.lib.bean.AuthConfig

/**
 * 注册配置刷新事件类
 *
 * @property registerConfigV2 注册配置对象
 * @property loginConfigV2 登录配置对象
 * @property isSuccess 是否成功（成功：加载成功，非成功：加载失败）
 */
data class EventRegisterConfigRefresh(
        /**
         * 注册配置
         */
        val registerConfigV2: AuthConfig?,
        /**
         * 登录配置
         */
        val loginConfigV2: AuthConfig?,
        /**
         * 是否成功
         */
        val isSuccess: Boolean = true,
        /**
         * 错误信息（当isSuccess=false时）
         */
        val errorMessage: String? = null
)
