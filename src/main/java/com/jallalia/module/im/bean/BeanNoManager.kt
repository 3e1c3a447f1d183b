/*
 * Immutable holder of a single integer, jsonRes, which defaults to zero.
 */
package com.jallalia.module.im.bean

data class BeanNoManager(val jsonRes: Int = 0)
