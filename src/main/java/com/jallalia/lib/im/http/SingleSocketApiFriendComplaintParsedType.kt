/*
 * Supplies the BeanBase type for api.gson to parse decoded friend-complaint text.
 */
package com.jallalia.lib.im.http

import com.google.gson.reflect.TypeToken
import com.jallalia.lib.bean.BeanBase

class SingleSocketApiFriendComplaintParsedType : TypeToken<BeanBase>()
