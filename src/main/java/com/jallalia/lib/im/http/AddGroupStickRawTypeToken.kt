/*
 * Gson target type Any, used after op 0xFC replies are decoded to text.
 */
package com.jallalia.lib.im.http

import com.google.gson.reflect.TypeToken

class AddGroupStickRawTypeToken : TypeToken<Any>()
