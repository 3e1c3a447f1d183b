/*
 * Supplies the untyped Any target type that DelRedRecordSuccess uses when parsing decoded text
 * with api.gson.
 */
package com.jallalia.lib.red.http

import com.google.gson.reflect.TypeToken

class DelRedRecordBaseToken : TypeToken<Any>()
