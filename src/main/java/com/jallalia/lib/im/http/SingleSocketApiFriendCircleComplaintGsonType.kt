/*
 * Uses Any as the target type, so Gson returns its generic maps, lists or primitives.
 */
package com.jallalia.lib.im.http

import com.google.gson.reflect.TypeToken

class SingleSocketApiFriendCircleComplaintGsonType : TypeToken<Any>()
