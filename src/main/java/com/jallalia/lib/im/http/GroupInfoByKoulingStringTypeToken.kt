/*
 * Supplies IMBeanGroup as the Gson target for payloads decoded from text.
 */
package com.jallalia.lib.im.http

import com.google.gson.reflect.TypeToken
import com.jallalia.im.basic.bean.IMBeanGroup

class GroupInfoByKoulingStringTypeToken : TypeToken<IMBeanGroup>()
