/*
 * Subclasses TypeToken to carry the IMBeanFriend type for single-object Gson parsing.
 */
package com.jallalia.lib.im.http

import com.google.gson.reflect.TypeToken
import com.jallalia.im.basic.bean.IMBeanFriend

class RelationInfoTypeTokenA : TypeToken<IMBeanFriend>(){
}
