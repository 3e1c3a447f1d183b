/*
 * Captures List<BeanLoggedDevice>? as a Type so Gson keeps the element type.
 */
package com.jallalia.module.setting.http

import com.google.gson.reflect.TypeToken
import com.jallalia.module.setting.bean.BeanLoggedDevice

class GetLoginDevicesSuccessJsonType : TypeToken<List<BeanLoggedDevice>?>()
