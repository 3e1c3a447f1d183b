/*
 * Gson TypeToken naming Any, read through its type property.
 */
package com.jallalia.lib.im.http

import com.google.gson.reflect.TypeToken

class GroupStarJsonToken : TypeToken<Any>() {
}
