/*
 * Declares a named Gson TypeToken for Any as a reusable class.
 */
package com.jallalia.lib.im.http

import com.google.gson.reflect.TypeToken

class SetGroupMuteTypeToken1: TypeToken<Any>()
