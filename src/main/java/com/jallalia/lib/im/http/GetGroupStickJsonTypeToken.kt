/*
 * Captures BeanGroupTop as a Gson Type for direct JsonElement binding.
 */
package com.jallalia.lib.im.http

import com.google.gson.reflect.TypeToken
import com.jallalia.im.basic.bean.BeanGroupTop

class GetGroupStickJsonTypeToken : TypeToken<BeanGroupTop>()
