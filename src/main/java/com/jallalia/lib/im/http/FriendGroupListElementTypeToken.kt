/*
 * Captures List<BeanFriendGroup> so Gson can read it from a JsonElement.
 */
package com.jallalia.lib.im.http

import com.google.gson.reflect.TypeToken
import com.jallalia.im.basic.bean.BeanFriendGroup

class FriendGroupListElementTypeToken : TypeToken<List<BeanFriendGroup>>()
