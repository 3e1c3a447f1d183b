package com.jallalia.lib.im.http

import com.google.gson.reflect.TypeToken

/**
 * Int target for direct JsonElement parsing, the same type as GetInGroupStatusStringTypeToken.
 */
class GetInGroupStatusJsonTypeToken : TypeToken<Int>()
