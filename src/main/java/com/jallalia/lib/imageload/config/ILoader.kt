/*
 * Contract for the actual image engine. ImageLoader gets an implementation from ImageConfig and
 * forwards clear and clearDiskCache to it. preload and load receive an ImageBuilder.
 */
package com.jallalia.lib.imageload.config

import android.content.Context
import android.view.View

interface ILoader {
    /**
     * 加载图片的前置操作
     */
    fun preload(config: ImageBuilder)

    /**
     * 加载图片
     */
    fun load(config: ImageBuilder)

    /**
     * 清除加载中的任务
     */
    fun clear(view: View)

    /**
     * 清除磁盘缓存
     */
    fun clearDiskCache(context: Context)

}
