/*
 * Pairs a message id with its message time.
 */
package com.jallalia.im.basic.bean

/**
 * Both values default to zero.
 */
data class BeanOfflineAt(
    val msgId: Long = 0,
    val msgTime: Long = 0
)
