/*
 * Lists the setup hooks a screen implements. The layout id and event and data initialisation are
 * required, and the other hooks default to doing nothing.
 */
package com.jallalia.lib.base

import android.view.View

interface IView {

    /**
     * 获取容器id
     */
    fun getContentViewId(): Int

    /**
     * 获取容器根视图
     */
    fun getContentViewRoot(): View? {
        return null
    }

    /**
     * 事件及数据初始化
     */
    fun initEventAndData()

    /**
     * 初始化UI 界面 如 xrecycleView等
     */
    fun initUI() {

    }

    /**
     * 订阅数据接口
     */
    fun initObserve() {

    }

    /**
     * 初始化前的数据准备
     */
    fun initViewBefore() {

    }

    /**
     * 初始化关于界面的点击
     */
    fun initViewClick() {

    }

}
