/*
 * Type token that lets Gson deserialize into BeanSuperGroupInfo.
 */
package com.jallalia.lib.im.http

import com.google.gson.reflect.TypeToken
import com.jallalia.lib.im.bean.BeanSuperGroupInfo

class GroupLimitInfoElementTypeToken : TypeToken<BeanSuperGroupInfo>()
