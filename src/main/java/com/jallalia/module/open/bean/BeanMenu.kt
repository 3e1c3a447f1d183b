package com.jallalia.module.open.bean

/**
 *  @name：BeanMenu
 */
data class BeanMenu(var closeBtn: Int, var refreshBtn: Int)
