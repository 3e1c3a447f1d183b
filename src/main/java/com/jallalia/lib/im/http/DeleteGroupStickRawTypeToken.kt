/*
 * Untyped Gson token for DeleteGroupStickReplyHandler's decoded-text parse path.
 */
package com.jallalia.lib.im.http

import com.google.gson.reflect.TypeToken

internal class DeleteGroupStickRawTypeToken : TypeToken<Any>()
