/*
 * Gson type token for parsing JSON into IMBeanGroupMute.
 */
package com.jallalia.lib.im.websocket.receive

import com.google.gson.reflect.TypeToken
import com.jallalia.im.basic.bean.IMBeanGroupMute

internal class GroupMuteTypeToken : TypeToken<IMBeanGroupMute>()
