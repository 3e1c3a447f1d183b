/*
 * Gson target type IMBeanGroup for op 0xFC replies after text decoding.
 */
package com.jallalia.lib.im.http

import com.google.gson.reflect.TypeToken
import com.jallalia.im.basic.bean.IMBeanGroup

class CloneGroupRawTypeToken : TypeToken<IMBeanGroup>()
