/*
 * Missing or non-Long values read as 0; null strings as "".
 */
package com.jallalia.encryptalbum.db

fun <K,V> Map<K,V>.getLong(key: K): Long {
    return (this[key] as? Long)?.toLong() ?: 0L
}

fun <K,V> Map<K,V>.getString(key: K): String {
    return ((this[key]?.toString()) ?: "")
}
