/*
 * Type token for BeanGroupKouling, used on the cmdOp 252 path.
 */
package com.jallalia.lib.im.http

import com.google.gson.reflect.TypeToken
import com.jallalia.im.basic.bean.BeanGroupKouling

class GroupKoulingStringTypeToken : TypeToken<BeanGroupKouling>()
