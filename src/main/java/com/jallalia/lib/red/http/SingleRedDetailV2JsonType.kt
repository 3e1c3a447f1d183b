/*
 * Holds the BeanSingleRedDetail type in a TypeToken for Gson parsing.
 */
package com.jallalia.lib.red.http

import com.google.gson.reflect.TypeToken
import com.jallalia.lib.red.bean.BeanSingleRedDetail

class SingleRedDetailV2JsonType : TypeToken<BeanSingleRedDetail>()
