/*
 * Supplies the BeanBase type for parsing a friend-complaint JsonElement directly.
 */
package com.jallalia.lib.im.http

import com.google.gson.reflect.TypeToken
import com.jallalia.lib.bean.BeanBase

class SingleSocketApiFriendComplaintGsonType : TypeToken<BeanBase>()
