/*
 * Carries List<BeanSafeClassChild> past type erasure so api.gson builds that list.
 */
package com.jallalia.module.setting.http

import com.google.gson.reflect.TypeToken
import com.jallalia.module.setting.bean.BeanSafeClassChild

class SafeClassContentCmdTypeToken : TypeToken<List<BeanSafeClassChild>>(){

}
