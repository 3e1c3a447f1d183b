/*
 * Captures List<Long> as a Gson Type so that parsed elements stay Long values.
 */
package com.jallalia.lib.im.http

import com.google.gson.reflect.TypeToken

class GetShutUpMemberTypeToken1 : TypeToken<List<Long>>()
