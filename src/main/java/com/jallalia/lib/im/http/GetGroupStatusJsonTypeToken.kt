/*
 * Captures IMBeanGroupStatus as a Gson Type for binding a JsonElement directly.
 */
package com.jallalia.lib.im.http

import com.google.gson.reflect.TypeToken
import com.jallalia.im.basic.bean.IMBeanGroupStatus

class GetGroupStatusJsonTypeToken : TypeToken<IMBeanGroupStatus>()
