package com.jallalia.im.basic.bean

/**
 * Stores a string of ids with a date held as a Long.
 */
data class BeanOfflineErr(var ids: String, var date: Long)
