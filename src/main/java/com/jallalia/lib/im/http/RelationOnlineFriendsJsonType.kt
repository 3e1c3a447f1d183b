/*
 * Type token capturing List<OnlineFriend>, so Gson builds OnlineFriend elements rather than maps.
 */
package com.jallalia.lib.im.http

import com.google.gson.reflect.TypeToken
import com.jallalia.im.basic.bean.OnlineFriend

class RelationOnlineFriendsJsonType : TypeToken<List<OnlineFriend>>() {

}
