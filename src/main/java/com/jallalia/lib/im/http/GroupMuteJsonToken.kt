/*
 * Gives Gson the BeanBase type for parsing JSON responses that are not encoded.
 */
package com.jallalia.lib.im.http

import com.google.gson.reflect.TypeToken
import com.jallalia.lib.bean.BeanBase

class GroupMuteJsonToken : TypeToken<BeanBase>() {
}
