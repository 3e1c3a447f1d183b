/*
 * Captures BeanGroupTop as a Gson Type for parsing decoded text.
 */
package com.jallalia.lib.im.http

import com.google.gson.reflect.TypeToken
import com.jallalia.im.basic.bean.BeanGroupTop

class GetGroupStickStringTypeToken : TypeToken<BeanGroupTop>()
