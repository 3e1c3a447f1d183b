/*
 * Gives api.gson the SafeConfig type on the cmdOp 252 path.
 */
package com.jallalia.module.setting.http

import com.google.gson.reflect.TypeToken
import com.jallalia.module.setting.bean.SafeConfig

class SafeConfigCmdTypeToken : TypeToken<SafeConfig>(){

}
