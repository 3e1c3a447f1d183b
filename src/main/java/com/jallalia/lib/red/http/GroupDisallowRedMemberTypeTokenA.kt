/*
 * Captures List<BeanUnopenRedMember> so Gson can build the generic list despite erasure.
 */
package com.jallalia.lib.red.http

import com.google.gson.reflect.TypeToken
import com.jallalia.lib.bean.BeanUnopenRedMember

class GroupDisallowRedMemberTypeTokenA: TypeToken<List<BeanUnopenRedMember>>() {
}
