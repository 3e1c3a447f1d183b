/*
 * Holds the registration-config loading state as a singleton and pushes immutable ConfigState
 * snapshots to listeners. The expected order is: initializeForButtonList registers for EventBus
 * and seeds state from the cache. Then startConfigLoading sets LOADING, asks SassConfigHelper for
 * the config and arms a 10-second timeout. Next, either EventRegisterConfigRefresh or the timeout
 * moves the state to SUCCESS or ERROR. Finally, cleanup unregisters and drops listeners. The ERROR
 * state still carries a fallback config, so buttons can be shown either way.
 */
package com.jallalia.module.login.utils

import android.os.Handler
import android.os.Looper
import com.jallalia.lib.api.bean.EventRegisterConfigRefresh
import com.jallalia.lib.bean.AuthConfig
import com.jallalia.lib.bean.AuthMethod
import com.jallalia.lib.utlis.EventBusUtils
import com.jallalia.lib.utlis.SassConfigHelper
import com.tencent.mars.xlog.Mloger
import java.util.concurrent.TimeoutException
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 注册配置状态管理器
 * 负责协调 EventBus 事件和 UI 更新，提供清晰的状态管理
 */
object RegisterConfigStateManager {
    
    // 配置加载状态
    enum class LoadingState {
        IDLE,           // 初始状态
        LOADING,        // 正在加载
        SUCCESS,        // 加载成功
        ERROR           // 加载失败
    }
    
    // 配置状态数据类
    data class ConfigState(
        val loadingState: LoadingState = LoadingState.IDLE,
        val registerConfigV2: AuthConfig? = null,
        val loginConfigV2: AuthConfig? = null,
        val error: Throwable? = null,
        val isFirstLaunch: Boolean = true,
        val showButtonsImmediately: Boolean = false // 立即显示按钮的标志
    ) {
        /**
         * isLoaded is false in the ERROR state even though a fallback config is present.
         */
        val isLoaded: Boolean
            get() = registerConfigV2 != null && loadingState == LoadingState.SUCCESS

        val hasError: Boolean
            get() = error != null
    }
    
    // 配置状态回调接口
    interface ConfigStateListener {
        fun onConfigStateChanged(state: ConfigState)
    }
    
    /**
     * Because this is a set, adding the same listener twice keeps a single entry. Listeners are
     * held until removed or until cleanup.
     */
    private val listeners = mutableSetOf<ConfigStateListener>()
    /**
     * The initial state is IDLE, with no config and isFirstLaunch true.
     */
    private var currentState = ConfigState()
    /**
     * The handler is created lazily on first use. timeoutRunnable is non-null only while a timeout
     * is pending.
     */
    private var timeoutHandler: Handler? = null
    private var timeoutRunnable: Runnable? = null
    
    /**
     * 添加状态监听器
     */
    fun addListener(listener: ConfigStateListener) {
        // The immediate notification lets a listener that registers late still see the current
        // state.
        listeners.add(listener)
        // 立即通知当前状态
        listener.onConfigStateChanged(currentState)
        Mloger.d("[RegisterConfigStateManager] addListener, current state: $currentState")
    }
    
    /**
     * 移除状态监听器
     */
    fun removeListener(listener: ConfigStateListener) {
        listeners.remove(listener)
        Mloger.d("[RegisterConfigStateManager] removeListener, remaining listeners: ${listeners.size}")
    }
    
    /**
     * 获取当前状态
     */
    fun getCurrentState(): ConfigState = currentState
    
    /**
     * 更新状态并通知监听器
     */
    private fun updateState(newState: ConfigState) {
        // State is assigned before notifying, so a listener calling getCurrentState sees the new
        // state.
        currentState = newState
        Mloger.d("[RegisterConfigStateManager] updateState: $newState")
        
        // 通知所有监听器
        listeners.forEach { listener ->
            try {
                // An exception from one listener is logged and does not stop the remaining
                // listeners from being notified.
                listener.onConfigStateChanged(newState)
            } catch (e: Exception) {
                Mloger.e("[RegisterConfigStateManager] Error notifying listener: ${e.message}")
            }
        }
    }
    
    /**
     * 初始化 - 在显示按钮列表时调用
     */
    fun initializeForButtonList() {
        // Must run before startConfigLoading, because the EventBus registration here is what lets
        // refresh events reach onRegisterConfigRefresh.
        Mloger.d("[RegisterConfigStateManager] initializeForButtonList")

        // 注册 EventBus 监听
        EventBusUtils.register(this)
        
        // 检查是否已有缓存配置
        val cachedConfig = SassConfigHelper.getCachedRegisterConfigV2()
        // Both branches build a fresh state, so any earlier config or error is discarded.
        if (cachedConfig != null) {
            // 有缓存，立即显示
            updateState(ConfigState(
                loadingState = LoadingState.SUCCESS,
                registerConfigV2 = cachedConfig,
                showButtonsImmediately = true,
                isFirstLaunch = false
            ))
        } else {
            // 无缓存，标记为加载中
            updateState(ConfigState(
                loadingState = LoadingState.LOADING,
                showButtonsImmediately = false,
                isFirstLaunch = true
            ))
        }
    }
    
    /**
     * 触发配置加载
     */
    fun startConfigLoading() {
        // Cancelling first keeps at most one timeout pending. copy() keeps the existing config, so
        // a cached config stays visible while reloading.
        Mloger.d("[RegisterConfigStateManager] startConfigLoading")
        
        // 取消之前的超时任务
        cancelTimeout()
        
        // 更新状态为加载中
        updateState(currentState.copy(
            loadingState = LoadingState.LOADING,
            error = null
        ))
        
        // 触发配置加载
        SassConfigHelper.getConfig()
        
        // 设置超时处理
        setupTimeout()
    }
    
    /**
     * EventBus 事件监听 - 配置刷新事件
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onRegisterConfigRefresh(event: EventRegisterConfigRefresh) {
        Mloger.d("[RegisterConfigStateManager] onRegisterConfigRefresh: success=${event.isSuccess}, config=${event.registerConfigV2}")

        // 处理配置刷新结果
        if (event.isSuccess && event.registerConfigV2 != null) {
            // A success flag with a null config is handled as an error.
            setLoadingSuccess(event.registerConfigV2!!)
        } else {
            // A null errorMessage becomes "Unknown error".
            setLoadingError(Exception(event.errorMessage ?: "Unknown error"))
        }
    }
    
    /**
     * 配置加载成功
     */
    fun setLoadingSuccess(configV2: AuthConfig) {
        // This is public, so it can also be called directly. Cancelling the timeout stops the
        // pending runnable from turning this success into an error.
        Mloger.d("[RegisterConfigStateManager] setLoadingSuccess: $configV2")

        // 取消超时
        cancelTimeout()

        // This is a fresh state, not a copy, so error and loginConfigV2 are reset.
        updateState(ConfigState(
            loadingState = LoadingState.SUCCESS,
            registerConfigV2 = configV2,
            isFirstLaunch = false,
            showButtonsImmediately = true
        ))
    }
    
    /**
     * 配置加载失败
     */
    private fun setLoadingError(error: Throwable) {
        // The fallback order is the cached config first, then the built-in default from
        // getDefaultRegisterConfigV2.
        Mloger.e("[RegisterConfigStateManager] setLoadingError: ${error.message}")

        // 取消超时
        cancelTimeout()

        // 尝试使用兜底配置
        val fallbackConfig = SassConfigHelper.getCachedRegisterConfigV2()
            ?: getDefaultRegisterConfigV2()

        // Because this is a fresh state, isFirstLaunch takes its default of true and loginConfigV2
        // is null.
        updateState(ConfigState(
            loadingState = LoadingState.ERROR,
            registerConfigV2 = fallbackConfig,
            error = error,
            showButtonsImmediately = true
        ))
    }
    
    /**
     * 获取默认注册配置
     */
    private fun getDefaultRegisterConfigV2(): AuthConfig {
        // 返回兜底配置
        return AuthConfig(
            AuthMethod(0, 0),
            AuthMethod(0, 1),
            0,
        )
    }
    
    /**
     * 设置超时处理
     */
    private fun setupTimeout() {
        if (timeoutHandler == null) {
            // The handler is bound to the main looper, so the timeout runs on the same thread as
            // the MAIN-mode event subscriber.
            timeoutHandler = Handler(Looper.getMainLooper())
        }
        
        timeoutRunnable = Runnable {
            // The runnable does nothing if the state has already left LOADING.
            if (currentState.loadingState == LoadingState.LOADING) {
                Mloger.w("[RegisterConfigStateManager] Config loading timeout")
                setLoadingError(TimeoutException("配置加載超時"))
            }
        }.also {
            // The delay is 10000 ms.
            timeoutHandler?.postDelayed(it, 10000) // 10秒超时
        }
    }
    
    /**
     * 取消超时
     */
    fun cancelTimeout() {
        // Only the most recently armed runnable is tracked. Setting it to null records that no
        // timeout is pending.
        timeoutRunnable?.let {
            timeoutHandler?.removeCallbacks(it)
            timeoutRunnable = null
        }
    }
    
    /**
     * 清理资源
     */
    fun cleanup() {
        Mloger.d("[RegisterConfigStateManager] cleanup")
        cancelTimeout()
        // Listeners are cleared before EventBus unregistration, so no later state change reaches
        // them.
        listeners.clear()
        // 注销 EventBus 监听
        EventBusUtils.unregister(this)
    }
}
