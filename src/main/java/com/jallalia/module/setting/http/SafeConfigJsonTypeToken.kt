/*
 * Gives a fresh Gson the SafeConfig type when cmdOp isn't 252.
 */
package com.jallalia.module.setting.http

import com.google.gson.reflect.TypeToken
import com.jallalia.module.setting.bean.SafeConfig

class SafeConfigJsonTypeToken : TypeToken<SafeConfig>(){

}
