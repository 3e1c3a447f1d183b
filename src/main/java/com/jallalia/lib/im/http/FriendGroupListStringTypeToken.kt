/*
 * Captures List<BeanFriendGroup> for parsing decoded reply text with the API's Gson.
 */
package com.jallalia.lib.im.http

import com.google.gson.reflect.TypeToken
import com.jallalia.im.basic.bean.BeanFriendGroup

class FriendGroupListStringTypeToken : TypeToken<List<BeanFriendGroup>>()
