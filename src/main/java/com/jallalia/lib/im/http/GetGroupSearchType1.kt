/*
 * Gson type token capturing IMBeanGroup for deserializing a single group.
 */
package com.jallalia.lib.im.http

import com.google.gson.reflect.TypeToken
import com.jallalia.im.basic.bean.IMBeanGroup

class GetGroupSearchType1 : TypeToken<IMBeanGroup>()
