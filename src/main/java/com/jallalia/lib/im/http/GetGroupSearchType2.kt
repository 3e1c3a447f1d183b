/*
 * A second Gson type token for IMBeanGroup, a single group.
 */
package com.jallalia.lib.im.http

import com.google.gson.reflect.TypeToken
import com.jallalia.im.basic.bean.IMBeanGroup

class GetGroupSearchType2 : TypeToken<IMBeanGroup>()
