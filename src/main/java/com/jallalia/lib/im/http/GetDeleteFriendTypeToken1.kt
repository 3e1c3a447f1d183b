/*
 * Empty TypeToken subclass capturing MutableList<IMBeanFriend> for Gson to deserialize into.
 */
package com.jallalia.lib.im.http

import com.google.gson.reflect.TypeToken
import com.jallalia.im.basic.bean.IMBeanFriend

class GetDeleteFriendTypeToken1 : TypeToken<MutableList<IMBeanFriend>>() {

}
