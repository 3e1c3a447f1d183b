/*
 * Captures BeanKickDeviceResult? as a runtime Type that Gson can parse into.
 */
package com.jallalia.module.setting.http

import com.google.gson.reflect.TypeToken
import com.jallalia.module.setting.bean.BeanKickDeviceResult

class KickLoginDeviceSuccessJsonType : TypeToken<BeanKickDeviceResult?>()
