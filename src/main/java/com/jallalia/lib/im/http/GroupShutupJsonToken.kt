package com.jallalia.lib.im.http

import com.google.gson.reflect.TypeToken

/**
 * Gson TypeToken for Any, used when parsing JSON that is not encoded.
 */
class GroupShutupJsonToken : TypeToken<Any>() {
}
