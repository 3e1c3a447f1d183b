/*
 * Holds the nullable GroupReceiveInfo type so that Gson's fromJson can parse string payloads.
 */
package com.jallalia.lib.red.http

import com.google.gson.reflect.TypeToken
import com.jallalia.lib.red.bean.GroupReceiveInfo

class GroupReceiveRecordStringToken : TypeToken<GroupReceiveInfo?>()
