/*
 * Gives typed shortcuts for a fixed set of extra keys: Intent properties delegated to IntentExtra,
 * and Postcard builders that each write one value under one EXTRA_ key. Every builder goes through
 * with(), which picks the typed Postcard writer from the value's runtime type and returns the same
 * Postcard, so calls can be chained.
 */
package com.jallalia.lib.extend

import android.content.Intent
import android.os.Parcelable
import com.alibaba.android.arouter.facade.Postcard
import com.jallalia.entry.base.IntentExtra
import java.io.Serializable

const val EXTRA_ID = "extraId"
const val EXTRA_VALUE = "extraValue"
const val EXTRA_STATUS = "extraStatus"
const val EXTRA_URL = "extraUrl"
const val EXTRA_TYPE = "extraType"
const val EXTRA_DATA = "extraData"
const val EXTRA_TIME = "extraTime"
const val EXTRA_LISTENTER = "extraListener"

/**
 * Each property name matches the text of one EXTRA_ constant above.
 */
var Intent.extraId by IntentExtra<Intent, Any>()
var Intent.extraValue by IntentExtra<Intent, Any>()
var Intent.extraStatus by IntentExtra<Intent, Any>()
var Intent.extraUrl by IntentExtra<Intent, Any>()
var Intent.extraType by IntentExtra<Intent, Any>()
var Intent.extraData by IntentExtra<Intent, Any>()
var Intent.extraTime by IntentExtra<Intent, Any>()
var Intent.extraListener by IntentExtra<Intent, Any>()


fun Intent.extra() = "sss"

/**
 * 扩展Postcard，按值的类型写入常用参数
 */
fun Postcard.withId(any: Any?): Postcard {
    return with(EXTRA_ID, any)
}

/** The same, with the postcard passed first. */
@JvmName("withIdOn")
fun withId(postcard: Postcard, any: Any?): Postcard = postcard.withId(any)

fun Postcard.withValue(any: Any?): Postcard {
    return with(EXTRA_VALUE, any)
}

fun Postcard.withData(any: Any?): Postcard {
    return with(EXTRA_DATA, any)
}

fun Postcard.withStatus(any: Any?): Postcard {
    return with(EXTRA_STATUS, any)
}

fun Postcard.withUrl(any: Any?): Postcard {
    return with(EXTRA_URL, any)
}

fun Postcard.withType(any: Any?): Postcard {
    return with(EXTRA_TYPE, any)
}

/**
 * Unlike the other builders, this one takes a non-null value. A Long such as 1500L has no branch
 * of its own in with(), so it is written through withSerializable.
 */
fun Postcard.withTime(any: Any): Postcard {
    return with(EXTRA_TIME, any)
}

/**
 * Postcard.with() 方法重载
 */
fun Postcard.with(key: String, any: Any?): Postcard {
    // Branch order matters: String, Int and Boolean are also Serializable, so they are checked
    // first. A value that is both Parcelable and Serializable is written as Parcelable. Null, or
    // any other type, writes nothing and the Postcard is returned unchanged.
    when (any) {
        is String -> {
            withString(key, any)
        }
        is Int -> {
            withInt(key, any)
        }
        is Boolean -> {
            withBoolean(key, any)
        }
        is Parcelable -> {
            withParcelable(key, any)
        }
        is Serializable -> {
            withSerializable(key, any)
        }
    }
    return this
}
