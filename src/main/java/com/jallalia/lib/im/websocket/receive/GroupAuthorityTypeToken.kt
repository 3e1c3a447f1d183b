/*
 * Gson type token for parsing JSON into IMBeanGroupAuthority.
 */
package com.jallalia.lib.im.websocket.receive

import com.google.gson.reflect.TypeToken
import com.jallalia.im.basic.bean.IMBeanGroupAuthority

internal class GroupAuthorityTypeToken : TypeToken<IMBeanGroupAuthority>()
