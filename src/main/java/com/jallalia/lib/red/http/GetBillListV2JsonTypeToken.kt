/*
 * Gives Gson the List<BeanBillV2>? type for reading a JsonElement payload.
 */
package com.jallalia.lib.red.http

import com.google.gson.reflect.TypeToken
import com.jallalia.lib.red.bean.BeanBillV2

class GetBillListV2JsonTypeToken : TypeToken<List<BeanBillV2>?>() {}
