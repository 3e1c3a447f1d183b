package com.jallalia.module.im.utils

/**
 * 转发工具类的懒加载工厂
 */
private val ForwardingUtilsFactory: () -> ForwardingUtils = { ForwardingUtils() }
