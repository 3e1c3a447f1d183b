/*
 * Gson type token for Any, so parsing yields generic maps, lists or primitives.
 */
package com.jallalia.lib.im.http

import com.google.gson.reflect.TypeToken

class RelationRemarkJsonType : TypeToken<Any>() {

}
