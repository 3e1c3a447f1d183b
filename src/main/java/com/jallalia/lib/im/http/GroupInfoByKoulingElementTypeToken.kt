/*
 * Supplies IMBeanGroup as the Gson target type when a JsonElement is parsed directly.
 */
package com.jallalia.lib.im.http

import com.google.gson.reflect.TypeToken
import com.jallalia.im.basic.bean.IMBeanGroup

class GroupInfoByKoulingElementTypeToken : TypeToken<IMBeanGroup>()
