/*
 * Gson target type BeanGroupLimit for replies decoded from text first.
 */
package com.jallalia.lib.im.http

import com.google.gson.reflect.TypeToken
import com.jallalia.im.basic.bean.BeanGroupLimit

class CreateGroupRawTypeToken : TypeToken<BeanGroupLimit>()
