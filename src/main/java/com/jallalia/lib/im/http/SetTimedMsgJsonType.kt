/*
 * Gson type token for Any, used by SetTimedMsgCallback when cmdOP is not 252.
 */
package com.jallalia.lib.im.http

import com.google.gson.reflect.TypeToken

class SetTimedMsgJsonType : TypeToken<Any>()
