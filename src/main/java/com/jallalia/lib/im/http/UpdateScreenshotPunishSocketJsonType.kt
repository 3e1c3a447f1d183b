/*
 * Gson type token for Any?, used when the element is converted directly.
 */
package com.jallalia.lib.im.http

import com.google.gson.reflect.TypeToken

class UpdateScreenshotPunishSocketJsonType : TypeToken<Any?>()
