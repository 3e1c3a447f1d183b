/*
 * Captures the type Any for Gson, giving generic maps, lists or primitives.
 */
package com.jallalia.lib.im.http

import com.google.gson.reflect.TypeToken

class RelationAddBlackElementTypeToken : TypeToken<Any>()
