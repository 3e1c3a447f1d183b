/*
 * Supplies the untyped Any target type that DelRedRecordSuccess uses when mapping a JsonElement
 * with a new Gson.
 */
package com.jallalia.lib.red.http

import com.google.gson.reflect.TypeToken

class DelRedRecordJsonToken : TypeToken<Any>()
