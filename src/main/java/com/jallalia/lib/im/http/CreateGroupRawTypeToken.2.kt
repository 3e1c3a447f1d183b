package com.jallalia.lib.im.http

import com.google.gson.reflect.TypeToken
import com.jallalia.im.basic.bean.IMBeanGroup

/**
 * Target type when the reply arrives as an encoded string.
 */
internal class CreateGroupRawTypeToken : TypeToken<IMBeanGroup>()
