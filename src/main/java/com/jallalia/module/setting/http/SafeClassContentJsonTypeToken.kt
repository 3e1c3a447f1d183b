/*
 * Same list type as SafeClassContentCmdTypeToken, used on the direct Gson path.
 */
package com.jallalia.module.setting.http

import com.google.gson.reflect.TypeToken
import com.jallalia.module.setting.bean.BeanSafeClassChild

class SafeClassContentJsonTypeToken : TypeToken<List<BeanSafeClassChild>>(){

}
