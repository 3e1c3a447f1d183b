/*
 * Works as a Kotlin property delegate on Intent. It reads and writes one extra under the explicit
 * key or, if none is given, under the delegated property's name; reads return the stored extra
 * untyped.
 */
package com.jallalia.entry.base

import android.content.Intent
import android.os.Bundle
import android.os.Parcelable

import java.io.Serializable

import kotlin.reflect.KProperty

class IntentExtra<R, T>(private val key: String? = null) {
    private fun getExtraName(property: KProperty<*>): String {
        return key ?: property.name
    }

    operator fun getValue(intent: Intent, property: KProperty<*>): Any? {
        return intent.extras?.get(getExtraName(property))
    }

    operator fun setValue(intent: Intent, property: KProperty<*>, value: Any?) {
        // String, Int and Boolean come before Serializable so each picks its own putExtra
        // overload; values of any other type are not stored.
        when (value) {
            is String -> intent.putExtra(getExtraName(property), value)
            is Int -> intent.putExtra(getExtraName(property), value)
            is Boolean -> intent.putExtra(getExtraName(property), value)
            is Parcelable -> intent.putExtra(getExtraName(property), value)
            is Serializable -> intent.putExtra(getExtraName(property), value)
            else -> null
        }
    }

    fun explicitKey(): String? {
        return key
    }
}
