/*
 * Same list token, used when the reply parses as a JSON tree.
 */
package com.jallalia.lib.red.http

import com.google.gson.reflect.TypeToken
import com.jallalia.lib.bean.BeanUnopenRedMember

class GroupDisallowRedMemberTypeTokenB: TypeToken<List<BeanUnopenRedMember>>() {
}
