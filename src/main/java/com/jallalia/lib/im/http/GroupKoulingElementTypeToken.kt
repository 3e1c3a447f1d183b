/*
 * Type token that lets Gson deserialize into BeanGroupKouling.
 */
package com.jallalia.lib.im.http

import com.google.gson.reflect.TypeToken
import com.jallalia.im.basic.bean.BeanGroupKouling

class GroupKoulingElementTypeToken : TypeToken<BeanGroupKouling>()
