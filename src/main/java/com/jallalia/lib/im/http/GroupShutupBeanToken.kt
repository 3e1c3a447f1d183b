package com.jallalia.lib.im.http

import com.google.gson.reflect.TypeToken

/**
 * Gson TypeToken for Any, used when parsing decoded cmdOP 252 text.
 */
class GroupShutupBeanToken : TypeToken<Any>() {
}
