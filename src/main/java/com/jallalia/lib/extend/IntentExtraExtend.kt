package com.jallalia.lib.extend

import android.content.Intent

// Reads and writes the common extras (extraId, extraValue ...) of IntentExtend.kt. Each comes in
// three forms, as the code calls them: intent.getExtraId(), intent.getExtraId<Long>() and
// getExtraId(intent). The typed form takes an empty vararg only so that it does not clash with the
// untyped one; calls without type arguments resolve to the untyped one.

fun Intent.getExtraId(): Any? = extraId
fun Intent.getExtraValue(): Any? = extraValue
fun Intent.getExtraStatus(): Any? = extraStatus
fun Intent.getExtraUrl(): Any? = extraUrl
fun Intent.getExtraType(): Any? = extraType
fun Intent.getExtraData(): Any? = extraData
fun Intent.getExtraTime(): Any? = extraTime
fun Intent.getExtraListener(): Any? = extraListener

@Suppress("UNCHECKED_CAST")
inline fun <reified T> Intent.getExtraId(vararg none: Unit): T? = extraId as? T
@Suppress("UNCHECKED_CAST")
inline fun <reified T> Intent.getExtraData(vararg none: Unit): T? = extraData as? T

@JvmName("getExtraIdOf")
fun getExtraId(intent: Intent?): Any? = intent?.getExtraId()
@JvmName("getExtraValueOf")
fun getExtraValue(intent: Intent?): Any? = intent?.getExtraValue()
@JvmName("getExtraStatusOf")
fun getExtraStatus(intent: Intent?): Any? = intent?.getExtraStatus()
@JvmName("getExtraUrlOf")
fun getExtraUrl(intent: Intent?): Any? = intent?.getExtraUrl()
@JvmName("getExtraTypeOf")
fun getExtraType(intent: Intent?): Any? = intent?.getExtraType()
@JvmName("getExtraDataOf")
fun getExtraData(intent: Intent?): Any? = intent?.getExtraData()

/** Values of a type the extras can't hold (see IntentExtra) are not written. */
fun Intent.setExtraId(any: Any?): Intent = apply { extraId = any }
fun Intent.setExtraValue(any: Any?): Intent = apply { extraValue = any }
fun Intent.setExtraStatus(any: Any?): Intent = apply { extraStatus = any }
fun Intent.setExtraUrl(any: Any?): Intent = apply { extraUrl = any }
fun Intent.setExtraType(any: Any?): Intent = apply { extraType = any }
fun Intent.setExtraData(any: Any?): Intent = apply { extraData = any }
fun Intent.setExtraTime(any: Any?): Intent = apply { extraTime = any }

@JvmName("setExtraIdOf")
fun setExtraId(intent: Intent, any: Any?): Intent = intent.setExtraId(any)
@JvmName("setExtraValueOf")
fun setExtraValue(intent: Intent, any: Any?): Intent = intent.setExtraValue(any)
@JvmName("setExtraStatusOf")
fun setExtraStatus(intent: Intent, any: Any?): Intent = intent.setExtraStatus(any)
@JvmName("setExtraTypeOf")
fun setExtraType(intent: Intent, any: Any?): Intent = intent.setExtraType(any)
@JvmName("setExtraDataOf")
fun setExtraData(intent: Intent, any: Any?): Intent = intent.setExtraData(any)
