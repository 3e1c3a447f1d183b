/*
 * Untyped Gson token for DeleteGroupStickReplyHandler's direct JSON parse path.
 */
package com.jallalia.lib.im.http

import com.google.gson.reflect.TypeToken

internal class DeleteGroupStickJsonTypeToken : TypeToken<Any>()
