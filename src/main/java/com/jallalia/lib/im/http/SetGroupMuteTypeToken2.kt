/*
 * Declares a second named Gson TypeToken class for Any.
 */
package com.jallalia.lib.im.http

import com.google.gson.reflect.TypeToken

class SetGroupMuteTypeToken2: TypeToken<Any>()
