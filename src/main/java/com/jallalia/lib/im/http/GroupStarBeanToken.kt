/*
 * Gson TypeToken subclass whose type property describes Any.
 */
package com.jallalia.lib.im.http

import com.google.gson.reflect.TypeToken

class GroupStarBeanToken : TypeToken<Any>() {
}
