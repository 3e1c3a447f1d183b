/*
 * Gson type token for Any?, used when reading the decoded op-252 text.
 */
package com.jallalia.lib.im.http

import com.google.gson.reflect.TypeToken

class UpdateScreenshotPunishSocketStringType : TypeToken<Any?>()
