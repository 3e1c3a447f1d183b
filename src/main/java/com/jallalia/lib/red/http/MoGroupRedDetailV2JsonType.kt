/*
 * Gson TypeToken subclass capturing BeanGroupRedDetail for binding a JSON tree.
 */
package com.jallalia.lib.red.http

import com.google.gson.reflect.TypeToken
import com.jallalia.lib.red.bean.BeanGroupRedDetail

class MoGroupRedDetailV2JsonType : TypeToken<BeanGroupRedDetail>()
