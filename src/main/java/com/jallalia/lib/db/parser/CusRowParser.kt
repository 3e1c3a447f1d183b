package com.jallalia.lib.db.parser

/**
 * 获取long，非Long值时返回0
 */
fun <K, V> Map<K, V>.getLong(key: K): Long = this[key] as? Long ?: 0L

/**
 * 获取string
 */
fun <K, V> Map<K, V>.getString(key: K): String = this[key]?.toString() ?: ""

/**
 * 获取long，非Long值时返回0
 */
fun getLong(columns: Map<String, Any?>, key: String): Long = columns.getLong(key)

/**
 * 获取string
 */
fun getString(columns: Map<String, Any?>, key: String): String = columns.getString(key)
