/*
 * Gson type token for BeanBase?, used when parsing decoded Base64 or zstd text.
 */
package com.jallalia.lib.im.http

import com.google.gson.reflect.TypeToken
import com.jallalia.lib.bean.BeanBase

internal class SetContactStarDecodedType : TypeToken<BeanBase?>()
