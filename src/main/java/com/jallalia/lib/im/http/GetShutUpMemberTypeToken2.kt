/*
 * Captures List<Long> as a Gson Type, the same as GetShutUpMemberTypeToken1.
 */
package com.jallalia.lib.im.http

import com.google.gson.reflect.TypeToken

class GetShutUpMemberTypeToken2 : TypeToken<List<Long>>()
