package com.jallalia.lib.im.http

import com.google.gson.reflect.TypeToken
import com.jallalia.im.basic.bean.IMBeanGroup

/**
 * Target type when the reply body is already a JSON tree.
 */
internal class CreateGroupJsonTypeToken : TypeToken<IMBeanGroup>()
