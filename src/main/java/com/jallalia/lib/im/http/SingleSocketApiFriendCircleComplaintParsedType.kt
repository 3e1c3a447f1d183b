/*
 * Uses Any as the target, so api.gson yields generic JSON values rather than a bean.
 */
package com.jallalia.lib.im.http

import com.google.gson.reflect.TypeToken

class SingleSocketApiFriendCircleComplaintParsedType : TypeToken<Any>()
